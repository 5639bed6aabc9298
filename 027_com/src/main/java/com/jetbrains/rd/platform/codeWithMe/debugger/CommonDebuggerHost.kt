/*
 * Base for lifetime-scoped services that expose a DebuggerModel, plus a shared string key
 * constant.
 */
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.jetbrains.codeWithMe.model.DebuggerModel
import com.jetbrains.rd.platform.util.idea.LifetimedService

abstract class CommonDebuggerHost : LifetimedService() {
  companion object {
    const val LUX_DEBUGGER_KEY: String = "rdct.lux.debugger.toolwindow"
  }

  abstract val debuggerModel: DebuggerModel
}
