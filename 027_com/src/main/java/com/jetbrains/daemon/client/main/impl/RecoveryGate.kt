/*
 * Coordinates one recovery at a time: the first awaitRecovery caller stores a pending deferred and
 * later callers join it, awaitRecoveryRequest wakes once one is stored, and completeRecovery
 * clears and completes it to release every waiter.
 */
package com.jetbrains.daemon.client.main.impl

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.getAndUpdate

internal class RecoveryGate(private val cs: CoroutineScope) {

    private val _state = MutableStateFlow<CompletableDeferred<Unit>?>(null)

    suspend fun awaitRecoveryRequest() {
        _state.first { it != null }
    }

    suspend fun awaitRecovery() {
        // Parented to the scope's Job, so cancelling the scope also cancels this wait.
        val waitJob = CompletableDeferred<Unit>(cs.coroutineContext[Job])
        val previousWaitJob = _state.getAndUpdate { it ?: waitJob }

        if (previousWaitJob == null) {
            waitJob.await()
        } else {
            waitJob.cancel()
            previousWaitJob.await()
        }

    }

    fun completeRecovery() {
        _state.getAndUpdate { null }?.complete(Unit)
    }

}
