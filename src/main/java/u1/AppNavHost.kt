/*
 * Lays out the main page in Compose: a top row with the app name and a menu button, a content area
 * that hosts three destinations, and a bottom navigation bar whose items switch among them. One
 * DataRepository is remembered for the composition and handed to the Home and My designs view
 * models. A lifecycle observer asks that repository to publish again, on an IO thread, each time
 * the page resumes. Each destination builds its view models in its own back-stack entry. Taps in
 * the menu dialog, like requests from the screens, become MainPageUiAction values passed to
 * actionOnUi, which does the work.
 */
package u1

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import c2.DataRepository
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.kotlin.design.viewmodel.MainViewModel
import com.ixlarel.postermaker.kotlincompose.MainPageUiAction
import com.ixlarel.postermaker.kotlincompose.screens.HomeScreen
import com.ixlarel.postermaker.kotlincompose.screens.MyDesignsScreen
import com.ixlarel.postermaker.kotlincompose.screens.SavedScreen
import com.ixlarel.postermaker.kotlincompose.viewmodels.HomeScreenViewModel
import com.ixlarel.postermaker.kotlincompose.viewmodels.MyDesignsScreenViewModel
import com.ixlarel.postermaker.kotlincompose.viewmodels.SavedScreenViewModel
import h2.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The main page: a bar with the app's menu, the Home, My designs and Saved screens (sharing one
 * DataRepository) and the bar that switches between them. What the user asks for goes to [actionOnUi].
 */
@Composable
fun AppNavHost(navHostController: NavHostController, actionOnUi: (MainPageUiAction) -> Unit) {
    // The application's context, not the activity's, is what the repository and the Saved view
    // model receive.
    val context = LocalContext.current.applicationContext
    // Remembered, so recompositions reuse one repository. Every view model below that takes a
    // repository gets this same instance, so one publish updates both Home and My designs.
    val repository = remember { DataRepository(context) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // This scope is cancelled when AppNavHost leaves the composition, which also cancels a publish
    // still running at that moment.
    val scope = rememberCoroutineScope()
    // Keyed on the lifecycle: if the owner's lifecycle changes, onDispose removes the old observer
    // and a new one is added.
    DisposableEffect(lifecycle) {
        // Coming back to the page reads the lists again: another screen may have added a design.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch(Dispatchers.IO) { repository.publish() }
        }
        // A lifecycle brings a newly added observer up to its current state. If the page is
        // already resumed, ON_RESUME arrives at once and a first publish starts right away.
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Read as state, so the bar recomposes and moves its selection after every navigation. While
    // no entry is on the back stack the route is null and no item is selected.
    val route = navHostController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(topBar = { MenuBar(actionOnUi) }, bottomBar = {
        NavigationBar {
            // The order of this list is the order of the items in the bar.
            for ((screen, label, icon) in listOf(
                Triple(Screen.HOME, R.string.main_home, Icons.Default.Home),
                Triple(Screen.MY_DESIGNS, R.string.main_my_designs, Icons.Default.Favorite),
                Triple(Screen.SAVED, R.string.main_saved, Icons.Default.List),
            )) {
                NavigationBarItem(
                    selected = route == screen.route,
                    onClick = {
                        navHostController.navigate(screen.route) {
                            // Pops everything above Home, keeping Home itself, before going to the
                            // tab, so the back stack holds at most Home and one other tab. For
                            // example, Home, then My designs, then Saved leaves Home and Saved,
                            // and Back from there returns to Home. launchSingleTop keeps a second
                            // tap on the current tab from stacking a second copy.
                            popUpTo(Screen.HOME.route)
                            launchSingleTop = true
                        }
                    },
                    icon = { Icon(icon, null) },
                    label = { Text(stringResource(label)) },
                )
            }
        }
    }) { padding ->
        NavHost(navHostController, startDestination = Screen.HOME.route, modifier = Modifier.padding(padding)) {
            composable(Screen.HOME.route) {
                // viewModel runs its lambda only when the entry's store has no view model of that
                // class yet. So the Home entry keeps its two view models across recompositions for
                // as long as the entry stays on the back stack.
                HomeScreen(viewModel { HomeScreenViewModel(repository) }, viewModel { MainViewModel(repository) }, actionOnUi)
            }
            composable(Screen.MY_DESIGNS.route) {
                MyDesignsScreen(viewModel { MyDesignsScreenViewModel(repository) }, actionOnUi)
            }
            composable(Screen.SAVED.route) {
                // Unlike the other two screens, Saved builds its view model from the context, not
                // from the shared repository.
                SavedScreen(viewModel { SavedScreenViewModel(context) }, actionOnUi)
            }
        }
    }
}

/** The app's name and its one menu (a dialog), holding the actions no screen has a place for. */
@Composable
private fun MenuBar(actionOnUi: (MainPageUiAction) -> Unit) {
    // True while the menu dialog is shown; the button at the end of the row sets it.
    var expanded by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleLarge)
        // Takes all the width left over, which pushes the menu button to the row's end.
        Spacer(Modifier.weight(1f))
        IconButton(onClick = { expanded = true }) { Icon(Icons.Default.MoreVert, stringResource(R.string.main_menu)) }
    }
    if (expanded) {
        // The empty confirm slot leaves the dialog with no button of its own. Tapping outside it
        // or pressing Back calls onDismissRequest, which closes it.
        AlertDialog(onDismissRequest = { expanded = false }, confirmButton = {}, text = {
            Column {
                // Each pair gives one button, in this order. Premium is always sent with
                // showRewardVideoDialog set to false.
                for ((label, action) in listOf(
                    R.string.main_select_image to MainPageUiAction.SelectImage,
                    R.string.main_premium to MainPageUiAction.Premium(showRewardVideoDialog = false),
                    R.string.main_rate to MainPageUiAction.Rate,
                    R.string.main_share to MainPageUiAction.Share,
                    R.string.main_feedback to MainPageUiAction.Feedback,
                    R.string.main_store_page to MainPageUiAction.OpenStore,
                    R.string.main_developer to MainPageUiAction.Developer,
                    R.string.main_app_settings to MainPageUiAction.AppSettings,
                    R.string.main_close to MainPageUiAction.Close,
                )) {
                    // The dialog is closed before the action is handed over, so each opening of
                    // the menu sends at most one action.
                    TextButton(onClick = {
                        expanded = false
                        actionOnUi(action)
                    }) { Text(stringResource(label)) }
                }
            }
        })
    }
}
