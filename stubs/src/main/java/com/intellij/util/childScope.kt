// Stand-in for the IDE host: a child coroutine scope of a scope (cancelled with its parent, failing alone).
package com.intellij.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun CoroutineScope.childScope(context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
  val parentJob = coroutineContext[Job]
  val job = if (supervisor) SupervisorJob(parentJob) else Job(parentJob)
  return CoroutineScope(coroutineContext + context + job)
}
