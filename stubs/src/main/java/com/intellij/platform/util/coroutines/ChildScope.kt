// Stand-in for the IDE host: a child coroutine scope of a scope (cancelled with its parent; with supervisor, failing alone).
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import com.intellij.util.childScope as utilChildScope

fun CoroutineScope.childScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope =
  utilChildScope(context, supervisor)
