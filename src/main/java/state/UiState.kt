package state

import com.ixlarel.postermaker.kotlin.design.viewmodel.MainPageState

/** What the main page shows. */
data class UiState(val pageState: MainPageState)
