package com.ixlarel.postermaker.kotlincompose

/** What a screen asks MainActivity to do. */
sealed class MainPageUiAction {
    /** The template the action is about, 0 when none. */
    open val id: Int get() = 0

    /** Opens the editor on the TEMPLATES row [resourceName] of category [tempType]. */
    data class OpenPoster(val resourceName: Int, val tempType: String) : MainPageUiAction() {
        override val id get() = resourceName
    }
}
