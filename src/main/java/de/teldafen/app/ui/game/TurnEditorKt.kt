package de.teldafen.app.ui.game

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.usecase.StrategyTable
import de.teldafen.app.domain.usecase.Suggestion

// Small helpers that set or read editor state for the turn editor's click handlers.

private fun readStrategyTable(
    tableState: State<StrategyTable>,
): StrategyTable = tableState.value

/**
 * Writing intValue sets the primitive state without boxing.
 */
private fun setIntState(target: MutableIntState, value: Int) {
    target.intValue = value
}

private fun setListState(target: MutableState<List<String>>, value: List<String>) {
    target.value = value
}

private fun setTextState(target: MutableState<String>, value: String) {
    target.value = value
}

private fun setCategoryState(
    target: MutableState<Category?>,
    value: Category?,
) {
    target.value = value
}

// Taking a suggestion clears the manually selected category and adopts its strike flag.
private fun applySuggestion(
    suggestion: Suggestion,
    selectedCategoryState: MutableState<Category?>,
    isStrikeState: MutableState<Boolean>,
) {
    // Dropping the manual pick keeps a stale category from standing beside the adopted suggestion.
    setCategoryState(selectedCategoryState, null)
    // Overwrites any earlier strike toggle with the suggestion's own flag.
    setStrikeState(isStrikeState, suggestion.isStrike)
}

private fun selectCategory(
    category: Category,
    selectedCategoryState: MutableState<Category?>,
) {
    // Replaces any earlier pick; in this file only applySuggestion resets it to null.
    setCategoryState(selectedCategoryState, category)
}
