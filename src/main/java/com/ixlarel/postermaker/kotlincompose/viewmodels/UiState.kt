package com.ixlarel.postermaker.kotlincompose.viewmodels

import e2.TemplateMaster

/** The My designs screen: nothing yet, or the user's designs. */
sealed class UiState {
    object Idle : UiState()
    /**
     * Loaded holds a plain list; newer designs need a new Loaded.
     */
    class Loaded(val data: List<TemplateMaster>) : UiState()
}
