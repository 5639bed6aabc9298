// Stand-in for the IDE host: rethrowing the exceptions that steer control flow, called on the exception
package com.intellij.diagnostic

fun Throwable.rethrowControlFlowException() {
  rethrowControlFlowException(this)
}
