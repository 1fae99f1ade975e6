/*
 * Holds the main screen's state for choosing and downloading poster templates and exposes it as
 * state flows. Construction starts a background load through the repository that moves the page
 * state from Initial to Loaded. Selecting a template either marks it ready at once when it is
 * stored locally or starts a network fetch, whose result is written back into the same
 * TemplateModel and republished. Dialog flags and the search text are plain setters. The
 * onboarding flag lives in shared preferences, and it must be read before it is written because
 * the read creates the editor that the write uses.
 */
package com.ixlarel.postermaker.kotlin.design.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import c2.DataRepository
import e2.TemplateMaster
import network.ConnectivityChecker
import download.DownloadState
import template.TemplateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import state.UiState
import event.EventHandler
import event.ViewEvent

class MainViewModel(
    private val dataRepository: DataRepository
) : ViewModel(), EventHandler {
    /**
     * Stays Initial until loadAll returns, then becomes Loaded.
     */
    private val uiState = MutableStateFlow(UiState(MainPageState.Initial))
    private val _uiStateFlow = uiState.asStateFlow()
    private var onboardingDone = MutableStateFlow(true)
    private var _progressVisible = MutableStateFlow(false)
    private var _errorVisible = MutableStateFlow(false)
    private var _loadingVisible = MutableStateFlow(false)
    private var _templateReady = MutableStateFlow(false)
    private var _templateModel =
        MutableStateFlow(TemplateModel(TemplateMaster(0, "", -1, "", 0, -1, "", "", false)))
    private val _dataFlow = dataRepository.observeData().asStateFlow()
    val templateModel get() = _templateModel
    val progressVisible get() = _progressVisible
    val errorVisible get() = _errorVisible
    val loadingVisible get() = _loadingVisible
    val templateReady get() = _templateReady
    val uiStateFlow get() = _uiStateFlow
    val dataFlow get() = _dataFlow
    val searchFlow get() = dataRepository.searchTextFlow().asStateFlow()
    /**
     * Shared by downloadTemplate and cancelDownload; null or completed means no fetch is running.
     */
    private var downloadJob: Job? = null

    /**
     * Only loadOnboardingDone assigns this, so calling setOnboardingDone first throws because the
     * lateinit property is still unset.
     */
    private lateinit var editor: SharedPreferences.Editor

    init {
        loadInitialData()
    }

    override fun onEvent(event: ViewEvent) {

    }

    private fun downloadTemplate(templateModel: TemplateModel) {
        // A previous download that has not finished yet blocks a new one
        if (downloadJob != null && !downloadJob!!.isCompleted) {
            return
        }
        // The fetch runs on the IO dispatcher inside viewModelScope, so it ends when the view
        // model is cleared.
        downloadJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val templateData = dataRepository.fetchTemplate(templateModel.templateData.templateId)
                Log.i("templateData", "onTemplateDownload: $templateData")
                // A null result counts as failure. downloadJob is not reset here, but the finished
                // job already passes the isCompleted check above.
                if (templateData != null) {
                    templateModel.templateData = templateData
                    templateModel.updateState(DownloadState.Downloaded)
                    templateModel.updateStatus(DownloadState.Downloaded)
                    downloadJob = null
                    _templateModel.value = templateModel
                } else {
                    templateModel.updateState(DownloadState.Failed)
                    templateModel.updateStatus(DownloadState.Failed)
                }
            }
        }
    }

    fun setLoadingVisible(value: Boolean) {
        _loadingVisible.value = value
    }
    fun onTemplateSelected(context: Context, templateModel: TemplateModel) {
        _templateModel.value = templateModel
        // A localId other than -1 means the template is already stored, so no network is used. For
        // example, localId 7 gives Downloaded and templateReady true even when offline.
        if (templateModel.templateData.localId != -1) {
            templateModel.updateState(DownloadState.Downloaded)
            templateModel.updateStatus(DownloadState.Downloaded)
            _templateReady.value = true
        } else {
            if (ConnectivityChecker.isConnected(context)) {
                viewModelScope.launch {
                    templateModel.updateState(DownloadState.Downloading)
                    templateModel.updateStatus(DownloadState.Downloading)
                    // templateReady becomes true in all three branches, failure included, so
                    // observers react to every selection and read the outcome from the model's
                    // state.
                    _templateReady.value = true
                    try {
                        downloadTemplate(templateModel)
                    } catch (e: Exception) {
                        templateModel.updateState(DownloadState.Failed)
                        templateModel.updateStatus(DownloadState.Failed)
                    }
                }
            } else {
                templateModel.updateState(DownloadState.Failed)
                templateModel.updateStatus(DownloadState.Failed)
                _templateReady.value = true
            }

        }
    }

    fun updateSearchText(text: String) {
        dataRepository.searchTextFlow().value = text
    }

    /**
     * Only an active job is cancelled. The cancel itself runs in a new coroutine, while the state
     * and status below change at once.
     */
    fun cancelDownload() {
        if (downloadJob != null && downloadJob!!.isActive) {
            viewModelScope.launch {
                downloadJob!!.cancel()
            }
        } else {
            return
        }
        _templateModel.value.updateState(DownloadState.Failed)
        // With an empty name the status becomes Failed. With a name, the status stays Downloaded
        // while the state becomes Failed.
        if (_templateModel.value.templateData.name.isEmpty()) {
            _templateModel.value.updateStatus(DownloadState.Failed)
        } else {
            _templateModel.value.updateStatus(DownloadState.Downloaded)
        }
        _templateReady.value = false
    }

    fun resetTemplateReady() {
        _templateReady.value = false
    }

    fun showProgress() {
        _progressVisible.value = true
    }

    /**
     * Closes one dialog per call, progress before error, so a second call is needed when both are
     * shown.
     */
    fun dismissDialogs() {
        if (_progressVisible.value) _progressVisible.value = false
        else if (_errorVisible.value) _errorVisible.value = false
    }

    fun setErrorVisible(visible: Boolean) {
        _errorVisible.value = visible
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // loadAll receives this view model itself, and the page turns Loaded only after it
                // returns.
                dataRepository.loadAll(this@MainViewModel)
                uiState.value = UiState(MainPageState.Loaded)
            }
        }
    }

    fun loadOnboardingDone(context: Context): StateFlow<Boolean> {
        val prefs = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)
        editor = prefs.edit()
        // A missing key reads as true, so onboarding counts as done until false is stored.
        onboardingDone.value = prefs.getBoolean("onboarding", true)
        return onboardingDone
    }

    fun setOnboardingDone(value: Boolean) {
        // apply writes asynchronously, while the flow below updates immediately.
        editor.putBoolean("onboarding", value)
        editor.apply()
        onboardingDone.value = value
    }
}
