/*
 * Lists saved media in a three-column grid read from the view model. Media are refreshed once when
 * the screen enters composition and again each time isLoading turns true; the list comes from a
 * flow inside the Success state. A tap sends ShareImage with the item's uri and image flag, and a
 * long press selects the item. While deleteDialogVisible holds, a delete dialog shows; its confirm
 * button passes the view model a function that deletes through the content resolver and reports
 * the result back.
 */
package com.ixlarel.postermaker.kotlincompose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import com.ixlarel.postermaker.kotlincompose.viewmodels.MediaUiState
import com.ixlarel.postermaker.kotlincompose.viewmodels.SavedScreenViewModel

/**
 * The saved posters and videos, newest first. A tap opens one to share it; a long press asks
 * whether to delete it from the device.
 */
@Composable
fun SavedScreen(viewModel: SavedScreenViewModel, actionOnUi: (MainPageUiAction) -> Unit) {
    val context = LocalContext.current
    val loading by viewModel.isLoading.collectAsState()
    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refreshMedia(context) }
    // A new file in the watched folders sets isLoading: read the folders again.
    LaunchedEffect(loading) { if (loading) viewModel.refreshMedia(context) }
    val state by viewModel.deleteUiStateFlow.collectAsState()
    // A copy of the listed list; a deletion replaces that list with a new one.
    val media = (state as? MediaUiState.Success)?.media?.collectAsState()?.value.orEmpty().toList()
    val deleteDialog by viewModel.deleteDialogVisible.collectAsState()

    Box(Modifier.fillMaxSize()) {
        // The empty text needs Success, so nothing is shown while the state is anything else.
        if (state is MediaUiState.Success && media.isEmpty()) {
            Text(stringResource(R.string.main_no_saved), Modifier.align(Alignment.Center))
        }
        // Grid state from the view model keeps the scroll position when the screen returns.
        LazyVerticalStaggeredGrid(StaggeredGridCells.Fixed(3), state = viewModel.albumGridState.collectAsState().value) {
            items(media) { item ->
                Box(
                    Modifier.padding(2.dp).aspectRatio(1f).background(Color(0xFFDDE3EA)).combinedClickable(
                        onClick = { actionOnUi(MainPageUiAction.ShareImage(item.uri, forImages = item.isImage)) },
                        onLongClick = { viewModel.selectMedia(item) },
                    )
                ) {
                    // Videos get only a label; images go through Thumbnail, which samples content:
                    // uris down to a quarter of each side.
                    if (item.isImage) Thumbnail(item.uri.toString())
                    else Text(stringResource(R.string.main_video), Modifier.align(Alignment.Center))
                }
            }
        }
    }
    if (deleteDialog) {
        // Success needs a non-null uri and at least one deleted row; a null uri or 0 rows reports
        // onDeleteFailed(null).
        AlertDialog(
            onDismissRequest = viewModel::hideDeleteDialog,
            text = { Text(stringResource(R.string.main_delete_title)) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.deleteSelectedMedia { uri, callback ->
                        if (uri != null && context.contentResolver.delete(uri, null, null) > 0) callback.onDeleteSuccessful()
                        else callback.onDeleteFailed(null)
                    }
                }) { Text(stringResource(R.string.main_delete)) }
            },
            dismissButton = { TextButton(onClick = viewModel::hideDeleteDialog) { Text(stringResource(R.string.main_cancel)) } },
        )
    }
}
