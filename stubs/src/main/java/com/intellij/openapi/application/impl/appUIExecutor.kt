// Stand-in for the IDE host: the coroutine context of a UI executor.
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.AppUIExecutor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun AppUIExecutor.coroutineDispatchingContext(): CoroutineContext = EmptyCoroutineContext
