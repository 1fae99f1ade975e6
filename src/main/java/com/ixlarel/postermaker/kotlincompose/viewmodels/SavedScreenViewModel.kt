/*
 * Lists the poster maker's saved images and videos from MediaStore and publishes them as flows for
 * a saved-media screen with image, video and delete views. refreshMedia runs queryAllMedia on the
 * IO dispatcher, which calls queryImages and queryVideos, fills the per-type lists and returns a
 * merged list sorted newest first. loadImages and loadVideos only wrap those lists in a Success
 * state, so refreshMedia has to run for them to show anything. Two FileObservers on the app's
 * Pictures and Movies folders raise isLoading when files appear. Deletion goes selectMedia, then
 * deleteSelectedMedia, then the DeleteCallback methods, which drop the item from the lists.
 */
package com.ixlarel.postermaker.kotlincompose.viewmodels

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.provider.MediaStore
import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import g3.ErrorReporter
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import h3.DeleteCallback
import k2.MediaModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l2.GlResourceCleaner
import r2.ErrorLogger
import java.io.File

/**
 * The context is used only during construction to start the observers and is not stored, so every
 * query method takes its own context.
 */
class SavedScreenViewModel(context: Context) : ViewModel(), DeleteCallback {

    /**
     * Exposed as a MutableStateFlow, so callers can write it directly besides going through
     * selectMedia and hideDeleteDialog.
     */
    private val _isDeleteDialogVisible = MutableStateFlow(false)
    val deleteDialogVisible: MutableStateFlow<Boolean>
        get() = _isDeleteDialogVisible
    /**
     * Set by selectMedia and read by deleteSelectedMedia and both delete callbacks; nothing clears
     * it after a delete, so a later call acts on the same item until another is selected.
     */
    private var _selectedMedia: MediaModel? = null

    /**
     * Each grid starts at item index 0 with scroll offset 0; the setters below replace the whole
     * state object.
     */
    val imageGridState = MutableStateFlow(LazyStaggeredGridState(0, 0))
    val videoGridState = MutableStateFlow(LazyStaggeredGridState(0, 0))
    val albumGridState = MutableStateFlow(LazyStaggeredGridState(0, 0))

    /**
     * Holds MediaUiState values typed as Any, starting at Loading; refreshMedia also writes Error
     * here when the merged query fails.
     */
    private val _imagesUiState = MutableStateFlow<Any>(MediaUiState.Loading)
    val imagesUiStateFlow: StateFlow<Any>
        get() = _imagesUiState.asStateFlow()
    private val _videosUiState = MutableStateFlow<Any>(MediaUiState.Loading)
    val videosUiStateFlow: StateFlow<Any>
        get() = _videosUiState.asStateFlow()

    /**
     * Receives Success wrapping the merged all-media flow after each refreshMedia.
     */
    private val _deleteUiState = MutableStateFlow<Any>(MediaUiState.Loading)
    val deleteUiStateFlow: StateFlow<Any>
        get() = _deleteUiState.asStateFlow()

    /**
     * Each list flow is replaced with a new list on change rather than mutated in place, so the
     * StateFlow sees a different value to emit.
     */
    private val _imageListFlow = MutableStateFlow(mutableListOf<MediaModel>())
    private val imageListFlow: StateFlow<MutableList<MediaModel>>
        get() = _imageListFlow.asStateFlow()

    /**
     * Merged images and videos sorted by dateAdded descending, rebuilt by refreshMedia and trimmed
     * by onDeleteSuccessful.
     */
    private val _allMediaFlowOf = MutableStateFlow(mutableListOf<MediaModel>())
    private val allMediaFlowOf: StateFlow<MutableList<MediaModel>>
        get() = _allMediaFlowOf.asStateFlow()

    private val _videosFlow = MutableStateFlow(mutableListOf<MediaModel>())
    private val videosFlow: StateFlow<MutableList<MediaModel>>
        get() = _videosFlow.asStateFlow()

    /**
     * Kept as fields so onCleared can stop them; they are non-null from init until the view model
     * is cleared.
     */
    private var imageObserver: FileObserver? = null
    private var videoObserver: FileObserver? = null

    /**
     * Raised from the observers' callbacks when a file is created in a watched folder and cleared
     * at the start of refreshMedia.
     */
    val isLoading = MutableStateFlow(false)

    init {
        registerFileObservers(context)
    }

    /**
     * Stops both observers so they don't outlive the view model.
     */
    override fun onCleared() {
        imageObserver?.stopWatching()
        videoObserver?.stopWatching()
    }

    /**
     * Builds <public Pictures or Movies>/POSTER_MAKER_DIR for each type and starts an observer on
     * it; the two branches differ in the constructor used and the events requested.
     */
    private fun registerFileObservers(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val folderPathImage =
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.path
                        + "/"
                        + GlResourceCleaner.POSTER_MAKER_DIR
                        )
            // Only CREATE is requested here, so on Q and later this observer is set up for
            // creation events.
            imageObserver = object : FileObserver(folderPathImage, FileObserver.CREATE) {
                override fun onEvent(event: Int, path: String?) {
                    when (event) {
                        // Only the flag is raised; the list itself is reloaded when refreshMedia
                        // is called.
                        CREATE -> {
                            isLoading.update { true } // Set loading state here
                            Log.i("File Event", "onEvent: File CREATE Image")
                        }
                        DELETE -> {
                            Log.i("File Event", "onEvent: File deleted")
                        }
                        MODIFY -> {
                            Log.i("File Event", "onEvent: File modified")

                        }
                    }
                }
            }
            imageObserver?.startWatching()


            // video directory
            val folderPathVideo =
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)!!.path
                        + "/"
                        + GlResourceCleaner.POSTER_MAKER_DIR
                        )
            // This uses the File-based FileObserver constructor, which exists from Android 10,
            // matching the SDK check above.
            videoObserver = object : FileObserver(File(folderPathVideo), FileObserver.CREATE) {
                override fun onEvent(event: Int, path: String?) {
                    when (event) {
                        CREATE -> {
                            isLoading.update { true } // Set loading state here
                            // handle file creation event
                            Log.i("File Event", "onEvent: File CREATE Video")

                        }
                        DELETE -> {
                            // handle file deletion event
                            Log.i("File Event", "onEvent: File deleted")

                        }
                        MODIFY -> {
                            // handle file modification event
                            Log.i("File Event", "onEvent: File modified")

                        }
                    }
                }
            }
            videoObserver?.startWatching()
        } else {
            // before Android 10
            val folderPathImage =
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)!!.path
                        + "/"
                        + GlResourceCleaner.POSTER_MAKER_DIR
                        )
            // Without a mask the observer receives all event types, and only the exact CREATE,
            // DELETE and MODIFY values reach a branch.
            imageObserver = object : FileObserver(folderPathImage) {
                override fun onEvent(event: Int, path: String?) {
                    when (event) {
                        CREATE -> {
                            isLoading.update { true } // Set loading state here
                            // handle file creation event
                            Log.i("File Event", "onEvent: File CREATE Image 9")

                        }
                        DELETE -> {
                            // handle file deletion event
                            Log.i("File Event", "onEvent: File deleted")

                        }
                        MODIFY -> {
                            // handle file modification event
                            Log.i("File Event", "onEvent: File modified")

                        }
                    }
                }
            }
            imageObserver?.startWatching()

            // video directory
            val folderPathVideo =
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)!!.path
                        + "/"
                        + GlResourceCleaner.POSTER_MAKER_DIR
                        )
            videoObserver = object : FileObserver(folderPathVideo) {
                override fun onEvent(event: Int, path: String?) {
                    when (event) {
                        CREATE -> {
                            isLoading.update { true } // Set loading state here
                            // handle file creation event
                            Log.i("File Event", "onEvent: File CREATE Video 9")

                        }
                        DELETE -> {
                            // handle file deletion event
                            Log.i("File Event", "onEvent: File deleted")

                        }
                        MODIFY -> {
                            // handle file modification event
                            Log.i("File Event", "onEvent: File modified")

                        }
                    }
                }
            }
            videoObserver?.startWatching()
        }
    }

    /**
     * Merges the app folder's images and videos, also caching each type in its own flow, and
     * returns the merged list.
     */
    private fun queryAllMedia(context: Context): MutableList<MediaModel> {
        val folderName = GlResourceCleaner.POSTER_MAKER_DIR
        val formatImage = arrayOf("png", "jpg", "jpeg")
        val folderNameVideo = GlResourceCleaner.POSTER_MAKER_DIR
        // Video matching is by the end of the MIME type, which is why "quicktime" sits beside the
        // extension-like entries.
        val formatVideo = arrayOf("mp4", "m4v", "mov", "quicktime")
        // Both queries use date order; the merged list is sorted again below anyway.
        val sort = MainPageUiAction.Sorting.DATE_DESC

        val multipleUriListImage = queryImages(
            context = context,
            folderName = folderName,
            formatArray = formatImage,
            sorting = sort,
            errorLogger = ErrorLogger()
        )
        val multipleUriListVideo = queryVideos(
            context = context,
            folderName = folderNameVideo,
            formatArray = formatVideo,
            sorting = sort,
            errorLogger = ErrorLogger()
        )

        val uriList = mutableListOf<MediaModel>()
        // A type's own flow is updated only when its query returns a list, so a null result keeps
        // the previous list there.
        if (multipleUriListImage != null) {
            _imageListFlow.update { multipleUriListImage.toMutableList() }
            uriList.addAll(multipleUriListImage)
        }
        if (multipleUriListVideo != null) {
            _videosFlow.update { multipleUriListVideo.toMutableList() }
            uriList.addAll(multipleUriListVideo)
        }
        // Newest first: the comparator compares the second argument's date to the first, so dates
        // 100 and 200 come out as 200, 100.
        if (uriList.size > 1) {
            uriList.sortWith { uri2, uri1 -> uri1.dateAdded.compareTo(uri2.dateAdded) }
        }

        return uriList
    }

    /**
     * Clears isLoading first, then queries on the IO dispatcher; the flow updates happen off the
     * main thread, which StateFlow allows.
     */
    fun refreshMedia(context: Context) {
        if (isLoading.value) {
            isLoading.update { false }
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // queryAllMedia runs inside update's lambda and also updates the per-type
                    // flows as a side effect.
                    _allMediaFlowOf.update { queryAllMedia(context) }
                    // The flow itself is wrapped, not a snapshot, so collectors of the Success
                    // state see later changes such as deletions.
                    _deleteUiState.update { MediaUiState.Success(allMediaFlowOf) }
                } catch (e: Exception) {
                    // On failure the all-media and delete states keep their previous values and
                    // only the image state becomes Error.
                    _imagesUiState.update { MediaUiState.Error }
                }
            }
        }
    }

    /**
     * Publishes the image list flow as Success without querying; the list is empty until
     * refreshMedia has filled it.
     */
    fun loadImages(context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    _imagesUiState.update { MediaUiState.Success(imageListFlow) }
                } catch (e: Exception) {
                    _imagesUiState.update { MediaUiState.Error }
                }
            }
        }
    }

    /**
     * Same as loadImages for videos: no query, just the video list flow wrapped in Success.
     */
    fun loadVideos(context: Context) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    _videosUiState.update { MediaUiState.Success(videosFlow) }
                } catch (e: Exception) {
                    _videosUiState.update { MediaUiState.Error }
                }
            }
        }
    }

    // images
    fun setImageGridState(state: LazyStaggeredGridState) {
        // Replaces the stored image grid state so it can be read back later through
        // imageGridState.
        imageGridState.update { state }
    }

    // videos
    fun setVideoGridState(state: LazyStaggeredGridState) {
        videoGridState.update { state }
    }

    // albums
    fun setAlbumGridState(state: LazyStaggeredGridState) {
        albumGridState.update { state }
    }

    /**
     * The flows get new lists without the selected item, so collectors are notified. Removal
     * relies on MediaModel equality with the queried instance.
     */
    override fun onDeleteSuccessful() {
        // With no selection or a selection without a URI nothing changes, and the dialog also
        // stays open.
        _selectedMedia?.let { selectedMedia ->
            if (selectedMedia.uri != null) {
                _allMediaFlowOf.update { (it - selectedMedia).toMutableList() }
                // isImage picks which per-type list loses the item; the merged list is always
                // updated first.
                if (selectedMedia.isImage) {
                    _imageListFlow.update { (it - selectedMedia).toMutableList() }
                } else {
                    _videosFlow.update { (it - selectedMedia).toMutableList() }
                }
                Log.i("delete", "onDeleteSuccessful: ${_selectedMedia?.uri}")
                hideDeleteDialog()
            }
        }
    }

    /**
     * A failed delete only logs and hides the dialog; the selection and all lists stay as they
     * are.
     */
    override fun onDeleteFailed(message: String?) {
        Log.i("delete", "onDeleteFailed: ${_selectedMedia?.uri}")
        hideDeleteDialog()
    }

    /**
     * Selecting an item also opens the delete dialog, so the dialog always has a selection to act
     * on.
     */
    fun selectMedia(mediaModel: MediaModel) {
        _selectedMedia = mediaModel
        _isDeleteDialogVisible.update { true }
    }

    /**
     * The caller supplies the actual deletion and gets this view model as the DeleteCallback,
     * through which it reports the outcome to onDeleteSuccessful or onDeleteFailed.
     */
    fun deleteSelectedMedia(onDeleteMedia: (Uri?, DeleteCallback) -> Unit) {
        _selectedMedia?.let { selectedMedia ->
            if (selectedMedia.uri != null) {
                viewModelScope.launch {
                    // Runs in viewModelScope on its default dispatcher, so onDeleteMedia is
                    // invoked there rather than on the IO dispatcher.
                    onDeleteMedia(_selectedMedia!!.uri, this@SavedScreenViewModel)
                }
            }
        }
    }

    fun hideDeleteDialog() {
        _isDeleteDialogVisible.update { false }
    }

    /**
     * Returns the folder's images as MediaModels with isImage true, or an empty list when the
     * resolver gives no cursor.
     */
    fun queryImages(
        context: Context,
        folderName: String,
        formatArray: Array<String>,
        sorting: MainPageUiAction.Sorting,
        errorLogger: ErrorReporter?
    ): MutableList<MediaModel>? {
        var bucketName = folderName
        val listOfAllImagesUri = ArrayList<MediaModel>()
        val projection = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED
        )
        // the bucket is matched by the last path segment, the paths by the whole folder name
        if (folderName.contains(File.separator)) {
            // Takes the last non-empty path segment: "A/B/" splits to A, B and an empty string,
            // the trailing empty part is dropped, and B becomes the bucket name.
            bucketName = folderName.split(File.separator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[folderName.split(File.separator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray().size - 1]
        }
        // Requires the bucket name to match and the file path to contain either the Pictures or
        // the DCIM location of the folder.
        val selection =
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?  AND (" + MediaStore.Images.ImageColumns.DATA + " LIKE ?  OR " + MediaStore.Images.ImageColumns.DATA + " LIKE ? )"
        // For a folder "X" the arguments are "X", "%Pictures/X%" and "%DCIM/X%", with the full
        // folder name used in the paths.
        val args = arrayOf(
            bucketName, "%" + Environment.DIRECTORY_PICTURES + File.separator + folderName + "%",
            "%" + Environment.DIRECTORY_DCIM + File.separator + folderName + "%"
        )
        // NAME_ASC sorts by display name ignoring case; any other value sorts by date added,
        // newest first.
        val sort = if (sorting == MainPageUiAction.Sorting.NAME_ASC) {
            MediaStore.Images.ImageColumns.DISPLAY_NAME + " COLLATE NOCASE ASC"
        } else {
            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
        }
        // Goes through the application context, so the query does not depend on the caller's own
        // context.
        val cursor: Cursor? = context.applicationContext.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            sort
        )
        if (cursor != null) {
            // The ID column must exist or this throws; the MIME type and date columns are in the
            // projection, so their indexes are found too.
            val columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)
            val columnIndexMimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)
            val columnIndexDate = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(columnIndexId)
                val mimeType = cursor.getString(columnIndexMimeType)
                val dateAdded = cursor.getLong(columnIndexDate)
                // The content URI is the images collection URI with the row ID appended, which is
                // what the delete path receives later.
                val uri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                // Rows with a null or empty MIME type are skipped whatever formats are given.
                if (mimeType != null && mimeType != "") {
                    // An empty format array accepts every row with a MIME type.
                    if (formatArray.isNotEmpty()) {
                        for (format in formatArray) {
                            // Matching is by the end of the MIME type, so "image/jpeg" passes
                            // through "jpeg" and "image/png" through "png".
                            if (mimeType?.endsWith(format) == true) {
                                listOfAllImagesUri.add(MediaModel(uri, dateAdded, true))
                            }
                        }
                    } else {
                        listOfAllImagesUri.add(MediaModel(uri, dateAdded, true))
                    }
                }
            }
            // The cursor is closed here after the loop.
            cursor.close()
        } else {
            // A null cursor is reported through the optional reporter and the method still returns
            // the empty list.
            errorLogger?.report(
                Exception("cursor is null"),
                "In getAllImageUriListFromAFolder method"
            )
        }
        return listOfAllImagesUri
    }

    /**
     * Mirrors queryImages against the video collection and the Movies and DCIM paths, building
     * MediaModels with isImage false.
     */
    fun queryVideos(
        context: Context,
        folderName: String,
        formatArray: Array<String>,
        sorting: MainPageUiAction.Sorting,
        errorLogger: ErrorReporter?
    ): MutableList<MediaModel>? {
        var bucketName = folderName
        val listOfAllVideosUri = mutableListOf<MediaModel>()
        val projection = arrayOf(
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATE_ADDED
        )
        // the bucket is matched by the last path segment, the paths by the whole folder name
        if (folderName.contains(File.separator)) {
            // Same last-segment rule as for images: "A/B/" gives the bucket name B.
            bucketName = folderName.split(File.separator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[folderName.split(File.separator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray().size - 1]
        }
        val selection =
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " = ?  AND (" + MediaStore.Video.VideoColumns.DATA + " LIKE ?  OR " + MediaStore.Video.VideoColumns.DATA + " LIKE ? )"
        val args = arrayOf(
            bucketName, "%" + Environment.DIRECTORY_MOVIES + File.separator + folderName + "%",
            "%" + Environment.DIRECTORY_DCIM + File.separator + folderName + "%"
        )
        val sort = if (sorting == MainPageUiAction.Sorting.NAME_ASC) {
            MediaStore.Video.VideoColumns.DISPLAY_NAME + " COLLATE NOCASE ASC"
        } else {
            MediaStore.Video.VideoColumns.DATE_ADDED + " DESC"
        }
        // Queries the external video collection with the same selection shape as the image query.
        val cursor: Cursor? = context.applicationContext.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            args,
            sort
        )
        // Column handling matches the image query: the ID column is required, the other two come
        // from the projection.
        if (cursor != null) {
            val columnIndexId = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)
            val columnIndexMimeType = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE)
            val columnIndexDate = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(columnIndexId)
                val mimeType = cursor.getString(columnIndexMimeType)
                val dateAdded = cursor.getLong(columnIndexDate)
                val uri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                // Rows with a null or empty MIME type are dropped, and an empty format list
                // accepts every other row.
                if (mimeType != null && mimeType != "") {
                    if (formatArray.isNotEmpty()) {
                        // The suffix match works as for images, so "mov" files ("video/quicktime")
                        // need "quicktime" in the list.
                        for (format in formatArray) {
                            if (mimeType?.endsWith(format) == true) {
                                listOfAllVideosUri.add(MediaModel(uri, dateAdded, false))
                            }
                        }
                    } else {
                        listOfAllVideosUri.add(MediaModel(uri, dateAdded, false))
                    }
                }
            }
            // The cursor is closed here after the loop.
            cursor.close()
        } else {
            errorLogger?.report(
                Exception("cursor is null"),
                "In getAllVideoUriListFromAFolder method"
            )
        }

        // Returns an empty list when the cursor is null or nothing matched.
        return listOfAllVideosUri
    }
}
