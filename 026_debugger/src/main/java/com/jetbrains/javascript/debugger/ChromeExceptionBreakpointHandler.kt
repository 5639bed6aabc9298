/*
 * Keeps the set of registered JavaScript exception breakpoints, tells the VM which exceptions to
 * pause on, and picks the breakpoint that matches a thrown exception. Registering and
 * unregistering update the shared set under its own lock and then push a new catch mode to the VM
 * only when it differs from the cached one. When the VM pauses, findBreakpoint looks for a match
 * first by the exception object's class name and then by its loaded properties, and getResult and
 * findActiveBreakpoint apply name matching, a fallback and the uncaught filter.
 */
package com.jetbrains.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.util.ThreeState
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.util.rejectedErrorReporter
import gnu.trove.THashSet
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.rejectedPromise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.debugger.ExceptionCatchMode
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.values.ObjectValue

class ChromeExceptionBreakpointHandler(private val debugProcess: JavaScriptDebugProcess<*>) :
        XBreakpointHandler<XBreakpoint<JavaScriptExceptionBreakpointProperties>>(JavaScriptExceptionBreakpointType::class.java) {
  /**
   * Shared by the register, unregister and lookup paths; every access is inside
   * synchronized(activeBreakpoints).
   */
  private val activeBreakpoints = THashSet<XBreakpoint<JavaScriptExceptionBreakpointProperties>>()
  /**
   * The catch mode last sent to the VM, read and written outside the lock.
   */
  @Volatile private var exceptionCatchMode = ExceptionCatchMode.NONE

  override fun registerBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>) {
    val newMode: ExceptionCatchMode = synchronized (activeBreakpoints) {
      activeBreakpoints.add(breakpoint)
      if (breakpoint.properties.uncaughtOnly) ExceptionCatchMode.UNCAUGHT else ExceptionCatchMode.ALL
    }

    // Registering can only widen the mode: from NONE an uncaughtOnly breakpoint gives UNCAUGHT and
    // a later plain one gives ALL, but once the mode is ALL a new uncaughtOnly breakpoint leaves
    // it at ALL.
    if (newMode != exceptionCatchMode && exceptionCatchMode != ExceptionCatchMode.ALL) {
      exceptionCatchMode = newMode
      debugProcess.vm!!.setBreakOnException(newMode).rejected(debugProcess.session.rejectedErrorReporter("Cannot set exception catch mode : "))
    }
  }

  override fun unregisterBreakpoint(breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>, temporary: Boolean) {
    val newMode: ExceptionCatchMode = synchronized (activeBreakpoints) {
      activeBreakpoints.remove(breakpoint)
      // Unlike register, this rebuilds the mode from all remaining breakpoints, so removing the
      // last plain one narrows ALL to UNCAUGHT and an empty set gives NONE.
      if (activeBreakpoints.isEmpty()) ExceptionCatchMode.NONE else (if (activeBreakpoints.any { !it.properties.uncaughtOnly }) ExceptionCatchMode.ALL else ExceptionCatchMode.UNCAUGHT)
    }

    if (newMode != exceptionCatchMode) {
      exceptionCatchMode = newMode
      debugProcess.vm!!.setBreakOnException(newMode)
    }
  }

  /**
   * The promise can resolve to null when nothing matches; only a missing exceptionData rejects it.
   */
  fun findBreakpoint(exceptionData: ExceptionData?): Promise<XBreakpoint<*>> {
    if (exceptionData == null) {
      return rejectedPromise("Internal error")
    }

    val exceptionValue = exceptionData.exceptionValue
    val value: ObjectValue
    if (exceptionValue is ObjectValue) {
      value = exceptionValue
    }
    else {
      // A thrown primitive has no class or properties, so only a breakpoint with no exception name
      // can match it.
      return resolvedPromise(getResult(exceptionData, null))
    }

    val className = value.className
    if (className != null) {
      synchronized(activeBreakpoints) {
        for (breakpoint in activeBreakpoints) {
          // An exact class-name match found here avoids the asynchronous property load below.
          if (className == breakpoint.properties.exceptionName && isSuitable(exceptionData, breakpoint)) {
            return resolvedPromise(breakpoint)
          }
        }
      }
    }

    // Without a class-name match, any object that has a "message" property is treated as "Error";
    // any other object is matched with a null name.
    return value.properties.then { allProperties ->
      val exceptionName = if (!allProperties.isEmpty() && allProperties.any { it.name == "message" }) {
        "Error"
      }
      else {
        // not error
        null
      }
      getResult(exceptionData, exceptionName)
    }
  }

  private fun getResult(exceptionData: ExceptionData, exceptionName: String?): XBreakpoint<*>? {
    val breakpoint = findActiveBreakpoint(exceptionName)
    // Even the name-matched or fallback breakpoint is discarded if its uncaught-only filter
    // excludes this exception.
    return if (breakpoint == null || !isSuitable(exceptionData, breakpoint)) null else breakpoint
  }

  private fun isSuitable(exceptionData: ExceptionData, breakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>): Boolean {
    // An uncaughtOnly breakpoint still matches when the VM reports the uncaught state as unknown;
    // only a definite NO excludes it.
    return !breakpoint.properties.uncaughtOnly || exceptionData.isUncaught != ThreeState.NO
  }

  private fun findActiveBreakpoint(exceptionName: String?): XBreakpoint<JavaScriptExceptionBreakpointProperties>? {
    synchronized(activeBreakpoints) {
      var defaultBreakpoint: XBreakpoint<JavaScriptExceptionBreakpointProperties>? = null

      for (breakpoint in activeBreakpoints) {
        val name = breakpoint.properties.exceptionName
        if (name == null) {
          // A breakpoint with no exception name is the fallback; if several exist, the last one
          // seen is kept.
          defaultBreakpoint = breakpoint
          if (exceptionName == null) {
            return defaultBreakpoint
          }
        }
        else if (name == exceptionName) {
          return breakpoint
        }
      }
      // Reached when no name matched exactly, so the fallback, or null if there is none, is
      // returned.
      return defaultBreakpoint
    }
  }
}
