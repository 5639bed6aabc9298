// Stand-in for the IDE host: the coroutine dispatcher of the UI thread.
package com.intellij.openapi.application

import java.util.concurrent.Executor
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

private val edtDispatcher: CoroutineDispatcher = Executor { SwingUtilities.invokeLater(it) }.asCoroutineDispatcher()

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext
  get() = edtDispatcher

/** The modality as a coroutine context element (modality is not tracked here: empty). */
@Suppress("UnusedReceiverParameter")
fun ModalityState.asContextElement(): CoroutineContext = kotlin.coroutines.EmptyCoroutineContext

/** Runs the block later on the UI thread (the modality is not tracked here). */
@Suppress("UNUSED_PARAMETER")
fun invokeLater(modalityState: ModalityState? = null, block: () -> Unit) {
  SwingUtilities.invokeLater(block)
}

/** The UI thread's dispatcher that may also read and write the model (here the same UI thread). */
@Suppress("UnusedReceiverParameter")
val Dispatchers.uiWithModelAccess: CoroutineContext
  get() = edtDispatcher
