// Stand-in for the IDE host: reports a rejected promise's error in a debug session.
package com.intellij.xdebugger.util

import com.intellij.util.Consumer
import com.intellij.xdebugger.XDebugSession

fun XDebugSession?.rejectedErrorReporter(description: String? = null): Consumer<Throwable> = Consumer { error ->
  this?.reportError((description ?: "") + error.message)
}
