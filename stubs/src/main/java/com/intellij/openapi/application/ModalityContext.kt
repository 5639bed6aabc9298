// Stand-in for the IDE host: a modality in a coroutine's context (not tracked here) and the write-intent read action of a coroutine
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext

/** Runs [action] here (no read/write lock in this host). */
suspend fun <T> writeIntentReadAction(action: () -> T): T = action()
