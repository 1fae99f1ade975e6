package k2

import android.net.Uri

/** A saved image or video as MediaStore lists it: its content [uri] and when it was added (seconds). */
data class MediaModel(val uri: Uri?, val dateAdded: Long, val isImage: Boolean)
