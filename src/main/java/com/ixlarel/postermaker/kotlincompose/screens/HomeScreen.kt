/*
 * Renders the home tab: an onboarding note while onboarding is not done, a search field, a row of
 * category buttons and a two-column grid of the chosen category's templates. Categories come from
 * homeViewModel; templates, search text and page state come from mainViewModel; the chosen
 * category name lives in saveable local state. A template tap either sends the premium dialog
 * action or hands the template to mainViewModel.onTemplateSelected. TemplateDialogs then watches
 * the ready flag and the template's download state to show progress or an error, and finally sends
 * OpenPoster.
 */
package com.ixlarel.postermaker.kotlincompose.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.kotlin.design.viewmodel.MainPageState
import com.ixlarel.postermaker.kotlin.design.viewmodel.MainViewModel
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import com.ixlarel.postermaker.kotlincompose.viewmodels.CategoryState
import com.ixlarel.postermaker.kotlincompose.viewmodels.HomeScreenViewModel
import com.ixlarel.postermaker.main.PosterMakerApplication
import download.DownloadState
import e2.TemplateMaster
import template.TemplateModel

/**
 * The categories (filtered by the search text) and the templates of the chosen one. A tap on a
 * template gets it ready (downloading it first when it is not stored) and opens it in the editor;
 * a premium template asks for premium first unless the user has it.
 */
@Composable
fun HomeScreen(homeViewModel: HomeScreenViewModel, mainViewModel: MainViewModel, actionOnUi: (MainPageUiAction) -> Unit) {
    val context = LocalContext.current
    val search by mainViewModel.searchFlow.collectAsState()
    val categoryState by homeViewModel.categoryStateFlow.collectAsState()
    // The categories are a flow held inside the Loaded state; before Loaded this is an empty list.
    val categories = (categoryState as? CategoryState.Loaded)?.categories?.collectAsState()?.value.orEmpty()
    val templates by mainViewModel.dataFlow.collectAsState()
    val page by mainViewModel.uiStateFlow.collectAsState()
    // remember keeps the flow from loadOnboardingDone across recompositions; without it, each
    // recomposition would ask for a new flow and restart collecting.
    val onboardingDone by remember { mainViewModel.loadOnboardingDone(context) }.collectAsState()
    // Holds a category name; "" or a name no longer listed falls back to the first category below.
    var selected by rememberSaveable { mutableStateOf("") }
    // Read here because stringResource is composable and cannot run inside the click lambda.
    val premiumTitle = stringResource(R.string.main_premium_title)
    val premiumMessage = stringResource(R.string.main_premium_message)

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        if (!onboardingDone) {
            Text(stringResource(R.string.main_onboarding))
            TextButton(onClick = { mainViewModel.setOnboardingDone(true) }) { Text(stringResource(R.string.main_ok)) }
        }
        OutlinedTextField(
            value = search,
            onValueChange = mainViewModel::updateSearchText,
            label = { Text(stringResource(R.string.main_search)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (categories.isEmpty()) {
            // Tells an empty result from one still loading: once the page or the categories are
            // Loaded, an empty list means there are none.
            val empty = page.pageState == MainPageState.Loaded || categoryState is CategoryState.Loaded
            Text(stringResource(if (empty) R.string.main_no_categories else R.string.main_loading), Modifier.padding(16.dp))
            // Skips the row and the grid; TemplateDialogs sits outside the Column and still runs.
            return@Column
        }
        // first() cannot fail here because the empty case returned above.
        val shown = categories.firstOrNull { it.categoryName == selected } ?: categories.first()
        // The scroll state lives in the view model, so the row keeps its position when the screen
        // is composed again.
        LazyRow(state = homeViewModel.listStateFlow.collectAsState().value) {
            items(categories) { category ->
                val onClick = { selected = category.categoryName }
                val label = @Composable { Text(category.categoryName) }
                if (category == shown) Button(onClick, Modifier.padding(4.dp)) { label() }
                else OutlinedButton(onClick, Modifier.padding(4.dp)) { label() }
            }
        }
        // A template belongs to the category whose name equals its name field; the same name is
        // later passed as the category in OpenPoster.
        val list = templates.filter { it.name == shown.categoryName }
        if (list.isEmpty()) Text(stringResource(R.string.main_no_templates), Modifier.padding(16.dp))
        LazyVerticalStaggeredGrid(StaggeredGridCells.Fixed(2), state = homeViewModel.gridStateFlow.collectAsState().value) {
            items(list) { template ->
                TemplateCard(template) {
                    val app = context.applicationContext as? PosterMakerApplication
                    // If the application is not a PosterMakerApplication, app is null and null !=
                    // true, so the user counts as not premium and the dialog shows.
                    if (template.isPremium && app?.isPremium() != true) {
                        actionOnUi(MainPageUiAction.ShowDialog(premiumTitle, premiumMessage))
                    } else {
                        // From here TemplateDialogs takes over once templateReady turns true.
                        mainViewModel.onTemplateSelected(context, TemplateModel(template))
                    }
                }
            }
        }
    }
    TemplateDialogs(mainViewModel, actionOnUi)
}

@Composable
private fun TemplateCard(template: TemplateMaster, onClick: () -> Unit) {
    // Non-numbers are dropped before indexing: "4:5" gives 0.8, "1080:1920:1:1" uses the first two
    // for 0.5625, "" or "4:0" gives a square, and "a:3:4" shifts to 3/4.
    val ratio = template.ratio.split(":").mapNotNull { it.toFloatOrNull() }
    Box(
        Modifier.padding(4.dp).fillMaxWidth()
            .aspectRatio(if (ratio.size >= 2 && ratio[1] > 0) ratio[0] / ratio[1] else 1f)
            .background(Color(0xFFDDE3EA))
            .semantics { contentDescription = "${template.name} ${template.templateId}" }
            .clickable(onClick = onClick)
    ) {
        // The stored thumbnail wins; the server's is used only when the local path is empty.
        Thumbnail(template.localThumbUrl.ifEmpty { template.serverThumbUrl })
        if (template.isPremium) {
            Text(stringResource(R.string.main_premium_badge), Modifier.align(Alignment.TopEnd).background(Color(0xFFFFC107)).padding(4.dp))
        }
    }
}

/** Follows the selected template: the download's progress (with cancel), its failure, and opening it once it is ready. */
@Composable
private fun TemplateDialogs(viewModel: MainViewModel, actionOnUi: (MainPageUiAction) -> Unit) {
    val ready by viewModel.templateReady.collectAsState()
    val model by viewModel.templateModel.collectAsState()
    val state by model.state.collectAsState()
    val progress by viewModel.progressVisible.collectAsState()
    val error by viewModel.errorVisible.collectAsState()
    // Keyed on all three, so it reruns when the flag changes, when a new template is chosen, or
    // when the download state moves.
    LaunchedEffect(ready, model, state) {
        // Until a selection is flagged ready, download state changes are ignored.
        if (!ready) return@LaunchedEffect
        when (state) {
            DownloadState.Downloading -> viewModel.showProgress()
            DownloadState.Downloaded -> {
                // Resetting the ready flag first makes the rerun that follows return at the check
                // above, so OpenPoster is sent once.
                viewModel.resetTemplateReady()
                viewModel.dismissDialogs()
                actionOnUi(MainPageUiAction.OpenPoster(model.templateData.localId, model.templateData.name))
            }
            DownloadState.Failed -> {
                viewModel.resetTemplateReady()
                viewModel.dismissDialogs()
                viewModel.setErrorVisible(true)
            }
            null -> {}
        }
    }
    if (progress) {
        // onDismissRequest does nothing, so back or an outside tap cannot close it; only Cancel
        // stops the download and closes it.
        AlertDialog(
            onDismissRequest = {},
            text = {
                Column {
                    Text(stringResource(R.string.main_downloading))
                    LinearProgressIndicator(Modifier.fillMaxWidth().padding(top = 16.dp))
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.cancelDownload()
                    viewModel.dismissDialogs()
                }) { Text(stringResource(R.string.main_cancel)) }
            },
        )
    }
    if (error) {
        // Closes on OK, back or an outside tap alike.
        AlertDialog(
            onDismissRequest = viewModel::dismissDialogs,
            text = { Text(stringResource(R.string.main_download_failed)) },
            confirmButton = { TextButton(onClick = viewModel::dismissDialogs) { Text(stringResource(R.string.main_ok)) } },
        )
    }
}
