package com.ixlarel.postermaker.kotlincompose

import android.net.Uri

/** What a screen asks MainActivity to do. */
sealed class MainPageUiAction {
    /** The template the action is about, 0 when none. */
    open val id: Int get() = 0

    /** Opens the editor on the TEMPLATES row [resourceName] of category [tempType]. */
    data class OpenPoster(val resourceName: Int, val tempType: String) : MainPageUiAction() {
        /**
         * The template is the one named by resourceName: OpenPoster(12, "USER").id is 12.
         */
        override val id get() = resourceName
    }

    /**
     * The object actions carry no template, so their id stays 0.
     */
    object Feedback : MainPageUiAction()
    object AppSettings : MainPageUiAction()
    object Close : MainPageUiAction()
    object Developer : MainPageUiAction()
    object OpenStore : MainPageUiAction()
    object Rate : MainPageUiAction()
    object SelectImage : MainPageUiAction()
    object Share : MainPageUiAction()

    /**
     * showRewardVideoDialog picks which premium prompt is shown.
     */
    data class Premium(val showRewardVideoDialog: Boolean) : MainPageUiAction()

    /** Opens a saved image (or video, [forImages] false) to share it. */
    data class ShareImage(val uri: Uri?, val forImages: Boolean) : MainPageUiAction()

    /** Shows ActivityHelper's premium dialog titled [title] with the [message]. */
    data class ShowDialog(val title: String, val message: String) : MainPageUiAction()

    /** The order of the saved media lists. */
    enum class Sorting { DATE_DESC, NAME_ASC }
}
