package de.teldafen.app.app

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

/**
 * The state holder for one read screen: a [request] of [limit] × reload-nonce feeds a source flow,
 * and the result is projected into a [Load] state ([state]).
 *
 * [limit] is the number of rows currently requested from the source.
 */
class ReadModel<T>(source: (Int) -> Flow<T>) : ActionModel() {

    /**
     * StateFlow drops a value equal to the current one, so the nonce lets retry() re-emit an
     * unchanged limit. Starts as (30, 0).
     */
    private val request = MutableStateFlow(PAGE_SIZE to 0)

    val limit: Int get() = request.value.first

    /**
     * transformLatest cancels the running source when a new request arrives, and catch covers only
     * that source, so retry() or more() still reload after an error. Two more() calls give a limit
     * of 90.
     */
    val state: StateFlow<Load<T>> =
        request
            .transformLatest { (limit, _) ->
                emitAll(
                    source(limit)
                        .map { rows -> Load.Data(rows) as Load<T> }
                        .catch { emit(Load.Error(friendlyError(it))) },
                )
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), Load.Loading)

    /** Re-runs the query with the same limit — bumping the nonce makes [request] emit again. */
    fun retry() = request.update { (limit, nonce) -> limit to nonce + 1 }

    /** Asks for one more page. */
    fun more() = request.update { (limit, nonce) -> (limit + PAGE_SIZE) to nonce }

    private companion object {
        /** Initial page, and the increment when the user asks for more. */
        const val PAGE_SIZE = 30
    }
}
