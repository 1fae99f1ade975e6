/*
 * Keeps a chosen template, applies it through the repository and then saves that template's
 * sticker page and its sticker items, while exposing a loading flag and a flow of designs.
 * selectTemplate stores the template and raises loadingState, and applySelectedTemplate later
 * reads it, so the template must be selected first. Repository work runs on the IO dispatcher
 * inside viewModelScope. At construction, init replaces uiState with a flow mapped from the
 * repository's designs.
 */
package com.ixlarel.postermaker.kotlincompose.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import c2.DataRepository
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyDesignsScreenViewModel(private val dataRepository: DataRepository) : ViewModel() {

    /**
     * Stays null until selectTemplate runs; while null, applySelectedTemplate launches nothing and
     * leaves loadingState unchanged.
     */
    private var selectedTemplate: MainPageUiAction? = null
    var uiState: StateFlow<UiState> = MutableStateFlow(UiState.Idle)

    init {
        collectDesigns()
    }

    val loadingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    fun selectTemplate(template: MainPageUiAction) {
        selectedTemplate = template
        loadingState.update { true }
    }

    fun applySelectedTemplate() {
        selectedTemplate?.let { template ->
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    // The template taken above is applied, even if selectTemplate is called again
                    // while this runs.
                    val isApplied = dataRepository.applyTemplate(template)
                    if (isApplied) {
                        // loadStickers launches its own coroutine, so the hideLoading call below
                        // runs without waiting for the stickers to be saved.
                        loadStickers(template.id)
                    }
                    // Loading is hidden whether or not the template applies.
                    hideLoading()
                }
            }
        }
    }

    fun hideLoading() {
        loadingState.update { false }
    }

    private fun loadStickers(pageId: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Ids of zero or below are treated as no page, and nothing is loaded.
                if (pageId <= 0) return@withContext
                val page = dataRepository.getStickerPage(pageId)
                if (page == null || page.id <= 0) return@withContext
                val stickerItems = dataRepository.getStickerItems(page.id, "STICKER")

                // The page path and items are saved only when loadPage reports success.
                if (dataRepository.loadPage(page.id)) {
                    Logger.log(page.title)

                    val preview = page.path
                    if (!preview.isNullOrEmpty()) {
                        // Only the text before the first colon is kept, e.g. "star:2" gives
                        // "star"; a name with no colon is kept whole.
                        val stickerName = preview.split(":")[0]
                        val stickerResult = dataRepository.saveSticker(page.id, stickerName)
                        // A result of 0 is the only case that gets logged.
                        if (stickerResult == 0) {
                            Logger.log(stickerName)
                        }
                    }

                    for (item in stickerItems) {
                        val name = item.name
                        if (name != null && "" != name) {
                            val stickerName = name.split(":")[0]
                            val stickerResult = dataRepository.saveStickerItem(page.id, stickerName)
                            if (stickerResult == 0) {
                                Logger.log(stickerName)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * subscriber leaves, and Idle is shown until the first list arrives.
     */
    private fun collectDesigns() {
        viewModelScope.launch {
            // uiState is replaced inside a launched coroutine, so anyone who read uiState before
            // this runs keeps the initial Idle flow and never sees loaded designs; collect it
            // after init has had a chance to run.
            uiState = dataRepository.observeDesigns()
                .map { UiState.Loaded(it) }
                .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Idle)
        }
    }
}
