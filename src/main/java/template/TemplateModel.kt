package template

import download.DownloadState
import e2.TemplateMaster
import kotlinx.coroutines.flow.MutableStateFlow

/** A template of a category's list while it is opened: its row and its download's [state] and [status] (null before any). */
class TemplateModel(var templateData: TemplateMaster) {
    /**
     * Both flows start null, and only the two update methods set them. A collector sees the newest
     * value, not every step.
     */
    val state = MutableStateFlow<DownloadState?>(null)
    val status = MutableStateFlow<DownloadState?>(null)

    fun updateState(state: DownloadState) {
        this.state.value = state
    }

    fun updateStatus(status: DownloadState) {
        this.status.value = status
    }
}
