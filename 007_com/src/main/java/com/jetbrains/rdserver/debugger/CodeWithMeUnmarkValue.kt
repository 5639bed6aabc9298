/*
 * Mirrors markValue, returning a suspend callback that removes the given marker from the value.
 */
package com.jetbrains.rdserver.debugger

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.frame.XValue
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * The lifetime goes unused, and the manager is fetched on each invocation.
 */
internal fun unmarkValue(
  session: ClientProjectSession,
  process: XDebugProcess,
  xValue: XValue,
): suspend (Lifetime, Int) -> Unit = { _, markerId ->
  BackendValueMarkersManager.getInstance(session).unmarkValue(process, xValue, markerId)
}
