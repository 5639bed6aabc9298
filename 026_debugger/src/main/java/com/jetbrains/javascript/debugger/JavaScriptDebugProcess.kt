package com.jetbrains.javascript.debugger

import com.intellij.javascript.debugger.impl.DebuggableFileFinder
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.Location

/**
 * A JavaScript debug process: finds local files for script URLs with its finder; when all the scripts are local files,
 * breakpoints are set on the scripts themselves rather than on URL patterns.
 */
abstract class JavaScriptDebugProcess<C>(session: XDebugSession,
                                         val finder: DebuggableFileFinder,
                                         connection: C,
                                         val isFilesOnlyInLocalFileSystem: Boolean) : DebugProcessImpl<C>(session, connection) {
  val lineBreakpointManager = JavaScriptLineBreakpointManager(this)

  val exceptionBreakpointHandler = ChromeExceptionBreakpointHandler(this)

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = arrayOf(exceptionBreakpointHandler)

  /** The language of the breakpoint's script, for the VM; null when the VM guesses it. */
  open fun getBreakpointLanguageHint(breakpoint: XLineBreakpoint<*>?, location: Location): String? = null
}
