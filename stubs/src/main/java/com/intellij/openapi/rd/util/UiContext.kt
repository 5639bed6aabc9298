// Stand-in for the IDE host: runs a block on the UI thread and returns its result.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withUiContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.EDT, block)
