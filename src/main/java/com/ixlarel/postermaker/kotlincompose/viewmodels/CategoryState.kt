package com.ixlarel.postermaker.kotlincompose.viewmodels

import e2.CategoryMaster
import kotlinx.coroutines.flow.StateFlow

/** The Home screen's categories: not read yet, none, or the (filtered) list. */
sealed class CategoryState {
    object Initial : CategoryState()
    object Empty : CategoryState()
    /**
     * Holds a flow, so the shown list can change while the state stays Loaded.
     */
    class Loaded(val categories: StateFlow<List<CategoryMaster>>) : CategoryState()
}
