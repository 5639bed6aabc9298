// Stand-in for the IDE host (JS debugger framework): IDE line breakpoints set as VM breakpoints.
package org.jetbrains.debugger

import com.intellij.util.Url
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.sourcemap.SourceMap
import java.util.concurrent.ConcurrentHashMap

abstract class LineBreakpointManager(private val debugProcess: DebugProcessImpl<*>) {
  protected val vmToIdeBreakpoints: MutableMap<Breakpoint, MutableList<XLineBreakpoint<*>>> = ConcurrentHashMap()

  open fun beforeBreakpointRemoved(breakpoint: XLineBreakpoint<*>, disable: Boolean) {
  }

  protected abstract fun createTarget(breakpoint: XLineBreakpoint<*>?, breakpointManager: BreakpointManager, location: Location, isTemporary: Boolean): BreakpointTarget

  protected open fun checkDuplicates(newTarget: BreakpointTarget, location: Location, breakpointManager: BreakpointManager): Breakpoint? = null

  protected open fun doRunToLocation(position: XSourcePosition): List<Breakpoint> = emptyList()

  /**
   * This stub sets no VM breakpoint and always gives null, where the IDE's manager sets one
   * through the VM's breakpoint manager.
   */
  protected fun doSetBreakpoint(breakpoint: XLineBreakpoint<*>?, location: Location, isTemporary: Boolean): Breakpoint? = null

  protected fun getRawLocations(debugProcess: DebugProcessImpl<*>, urls: List<Url>, position: XSourcePosition): List<Location> = emptyList()

  protected fun getBreakpointRawLocation(breakpoint: XLineBreakpoint<*>, debugProcess: DebugProcessImpl<*>, map: SourceMap, script: Script?, scriptUrl: Url?): List<Location>? = null

  protected fun createUrlRegExp(location: Location, caseSensitive: Boolean): String = ""

  protected fun match(regExp: String, scriptName: String): Boolean = false
}
