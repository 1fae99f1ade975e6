/*
 * Shows the user's designs in a two-column grid and opens one only after the view model has
 * applied it. A tap builds an OpenPoster action from the design's local id and name. It keeps that
 * action as pending local state and passes it to selectTemplate, then applySelectedTemplate. An
 * effect sends the pending action to actionOnUi once loadingState is false; during loading, a
 * dimming overlay covers the screen.
 */
package com.ixlarel.postermaker.kotlincompose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import com.ixlarel.postermaker.kotlincompose.viewmodels.MyDesignsScreenViewModel
import com.ixlarel.postermaker.kotlincompose.viewmodels.UiState

/** The user's own designs; a tap shows loading while the design is applied, then opens it. */
@Composable
fun MyDesignsScreen(viewModel: MyDesignsScreenViewModel, actionOnUi: (MainPageUiAction) -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val loading by viewModel.loadingState.collectAsState()
    var opening by remember { mutableStateOf<MainPageUiAction?>(null) }
    // Reruns when a tap sets the pending action and when loading flips, so a tap made during
    // loading waits for loading to end.
    LaunchedEffect(opening, loading) {
        val action = opening
        if (!loading && action != null) {
            // Cleared before sending, so the rerun this causes finds null and the action goes out
            // once.
            opening = null
            actionOnUi(action)
        }
    }
    // Any state other than Loaded counts as no designs, so the empty text shows then too.
    val designs = (state as? UiState.Loaded)?.data.orEmpty()
    Box(Modifier.fillMaxSize()) {
        if (designs.isEmpty()) Text(stringResource(R.string.main_no_designs), Modifier.align(Alignment.Center))
        LazyVerticalGrid(GridCells.Fixed(2)) {
            items(designs) { design ->
                Box(
                    Modifier.padding(4.dp).aspectRatio(1f).background(Color(0xFFDDE3EA))
                        .semantics { contentDescription = "${design.name} ${design.localId}" }
                        .clickable {
                            val action = MainPageUiAction.OpenPoster(design.localId, design.name)
                            opening = action
                            // Selected before it is applied; applySelectedTemplate takes no
                            // argument.
                            viewModel.selectTemplate(action)
                            viewModel.applySelectedTemplate()
                        }
                ) { Thumbnail(design.localThumbUrl) }
            }
        }
        // Drawn last in the Box, so it lies over the grid.
        if (loading) {
            Box(Modifier.fillMaxSize().background(Color(0x99000000))) {
                Text(stringResource(R.string.main_loading), Modifier.align(Alignment.Center), color = Color.White)
            }
        }
    }
}
