// Stand-in for the IDE host: rethrowing the exceptions that steer control flow (cancellation)
package com.intellij.diagnostic

import kotlin.coroutines.cancellation.CancellationException

fun rethrowControlFlowException(e: Throwable) {
  if (e is CancellationException) throw e
}
