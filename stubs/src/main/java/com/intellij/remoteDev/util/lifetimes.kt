// Stand-in for the IDE host: lifetime helpers of the remote-development module.
package com.intellij.remoteDev.util

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.util.lifetime.Lifetime

/** Runs [action] when the lifetime ends (at once if it already has); a failure of the action is logged, not thrown. */
fun Lifetime.onTerminationOrNowSafe(action: () -> Unit) {
  onTermination {
    try {
      action()
    }
    catch (t: Throwable) {
      Logger.getInstance(Lifetime::class.java).error(t)
    }
  }
}
