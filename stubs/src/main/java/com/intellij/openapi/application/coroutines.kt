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

/** The UI thread's dispatcher that may also read and write the model (here the same UI thread). */
@Suppress("UnusedReceiverParameter")
val Dispatchers.uiWithModelAccess: CoroutineContext
  get() = edtDispatcher
