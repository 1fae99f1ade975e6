/*
 * Holds the home screen's category list, filtered by the repository's search query, plus a state
 * that is Loaded when that list has items and Empty when it has none. It also holds the scroll
 * positions of a list and a staggered grid. The init block fills the list once from the
 * repository's current value; then two coroutines keep it current, one when the query changes and
 * one when the category data changes. Starting a search saves both scroll positions and shows both
 * views from the top; clearing the search restores them.
 */
package com.ixlarel.postermaker.kotlincompose.viewmodels

import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import c2.DataRepository
import e2.CategoryMaster
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeScreenViewModel(
    private val dataRepository: DataRepository,
) : ViewModel() {

    private val categoryState =
        MutableStateFlow<CategoryState>(CategoryState.Initial)
    val categoryStateFlow: StateFlow<CategoryState> = categoryState.asStateFlow()

    /**
     * This is the scroll position the UI binds to, while lazyListState is the position saved
     * during a search; a saved value of (0,0) counts as nothing saved.
     */
    val listStateFlow = MutableStateFlow(LazyListState(0, 0))
    private var lazyListState = LazyListState(0, 0)
    val gridStateFlow = MutableStateFlow(LazyStaggeredGridState(0, 0))
    private var lazyGridState = LazyStaggeredGridState(0, 0)

    private val categories = MutableStateFlow(emptyList<CategoryMaster>())
    val categoriesFlow: StateFlow<List<CategoryMaster>>
        get() = categories.asStateFlow()

    private val searchQuery = dataRepository.searchQuery()

    init {
        updateCategoryState()
        launchSearchObserver()
        launchCategoryObserver()
    }

    /**
     * Loaded wraps categoriesFlow itself, not a copy, so later list updates reach the UI without a
     * new state object.
     */
    private fun updateCategoryState() {
        categoryState.value = CategoryState.Initial
        categories.value = dataRepository.observeCategories().value
        if (categoriesFlow.value.isNotEmpty())
            categoryState.value =
                CategoryState.Loaded(categoriesFlow)
        else
            categoryState.value = CategoryState.Empty
    }

    private fun updateGridState(endSearch: Boolean) {
        if (endSearch) {
            // Ending a search hands the saved position back as a fresh state object and clears the
            // saved one.
            gridStateFlow.value = LazyStaggeredGridState(
                lazyGridState.firstVisibleItemIndex,
                lazyGridState.firstVisibleItemScrollOffset
            )
            lazyGridState = LazyStaggeredGridState(0, 0)
        } else {
            // Saves only when nothing is saved yet, so typing several characters keeps the
            // position from before the search. After the first save the exposed state is already
            // (0,0) and must not overwrite it.
            if (lazyGridState.firstVisibleItemIndex == 0 && lazyGridState.firstVisibleItemScrollOffset == 0) lazyGridState =
                LazyStaggeredGridState(
                    gridStateFlow.value.firstVisibleItemIndex,
                    gridStateFlow.value.firstVisibleItemScrollOffset
                )
            gridStateFlow.value = LazyStaggeredGridState(0, 0)
        }
    }

    /**
     * Follows the same save and restore rule as updateGridState, applied to the list.
     */
    private fun updateListState(endSearch: Boolean) {
        if (endSearch) {
            listStateFlow.value = LazyListState(
                lazyListState.firstVisibleItemIndex,
                lazyListState.firstVisibleItemScrollOffset
            )
            lazyListState = LazyListState(0, 0)
        } else {
            if (lazyListState.firstVisibleItemIndex == 0 && lazyListState.firstVisibleItemScrollOffset == 0) lazyListState =
                LazyListState(
                    listStateFlow.value.firstVisibleItemIndex,
                    listStateFlow.value.firstVisibleItemScrollOffset
                )
            listStateFlow.value = LazyListState(0, 0)
        }
    }

    private fun launchCategoryObserver() {
        viewModelScope.launch {
            // On every category change, refilters and reorders by the current query as the search
            // does; an empty query matches all, at position 0, so the order stays.
            dataRepository.observeCategories().asStateFlow().collect { loaded ->
                Log.d("HomeScreenViewModel", "observeCategorySearched: ${loaded.size}")
                // Filters the repository's current list with the query's current value, so a
                // category change that arrives during a search keeps the search applied.
                categories.value =
                    dataRepository.observeCategories().asStateFlow().value.filter { categoryMaster ->
                        categoryMaster.categoryName.contains(
                            searchQuery.asStateFlow().value,
                            ignoreCase = true
                        )
                    }.sortedBy { categoryMaster ->
                        categoryMaster.categoryName.indexOf(searchQuery.value, ignoreCase = true)
                    }
                if (categoriesFlow.value.size > 0) {
                    categoryState.value =
                        CategoryState.Loaded(categoriesFlow)
                } else {
                    categoryState.value = CategoryState.Empty
                }
            }
        }
    }

    private fun launchSearchObserver() {
        viewModelScope.launch {
            // Collecting also delivers the query's current value, so an empty starting query runs
            // the restore path once, with the (0,0) saved position.
            searchQuery.collect { it ->
                Log.d("HomeScreenViewModel", "observeCategorySearched: $it")
                updateListState(it.isEmpty())
                updateGridState(it.isEmpty())
                // Ranks names by where the query first appears, and ties keep repository order.
                // Example: with FREESTYLE, FRIDAY and SPORTS, the query "r" gives indexes 1, 1 and
                // 3, so that order stays, while "fr" drops SPORTS.
                categories.value =
                    if (it.isEmpty())
                        dataRepository.observeCategories().value
                    else
                        dataRepository.observeCategories().value.filter { category ->
                            category.categoryName.contains(it, true)
                        }.sortedBy { category ->
                            category.categoryName.indexOf(
                                it, ignoreCase = true
                            )
                        }
                categoryState.value =
                    if (categoriesFlow.value.isNotEmpty()) CategoryState.Loaded(categoriesFlow) else CategoryState.Empty
            }
        }
    }
}
