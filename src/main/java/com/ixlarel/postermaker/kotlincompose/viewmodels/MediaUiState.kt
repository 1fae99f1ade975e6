package com.ixlarel.postermaker.kotlincompose.viewmodels

import k2.MediaModel
import kotlinx.coroutines.flow.StateFlow

/** A list of saved media: being read, failed, or the list. */
sealed class MediaUiState {
    object Loading : MediaUiState()
    object Error : MediaUiState()
    /**
     * Success holds a flow; the list may change without leaving Success.
     */
    class Success(val media: StateFlow<List<MediaModel>>) : MediaUiState()
}
