/*
 * Implements XDebugSession without a running debugger, so inline value renderers can be handed a
 * session for a notebook file. It always reports itself as paused and suspended and never as
 * stopped, with the file's JupyterInlineValuePosition as the current position. Stepping,
 * breakpoint, listener and reporting calls do nothing. Frame, suspend context, run profile,
 * console and UI queries return null.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import javax.swing.Icon
import javax.swing.event.HyperlinkListener

class JupyterNotebookSession(private val project: Project, private val file: VirtualFile) : XDebugSession {

  /**
   * Built once, so every getCurrentPosition call returns the same position object.
   */
  private val sourcePosition = JupyterInlineValuePosition(file)
  override fun isStopped(): Boolean = false
  override fun isPaused(): Boolean = true
  override fun getProject(): Project = project
  /**
   * A new process object is made on each call, and its only override supplies the Python debugger
   * editors provider.
   */
  override fun getDebugProcess(): XDebugProcess = object : XDebugProcess(this@JupyterNotebookSession) {
    override fun getEditorsProvider(): XDebuggerEditorsProvider = PyDebuggerEditorsProvider()
  }
  override fun isSuspended(): Boolean = true
  /**
   * Callers get neither a current frame nor a suspend context to evaluate against.
   */
  override fun getCurrentStackFrame() = null
  override fun getSuspendContext() = null
  override fun getCurrentPosition(): JupyterInlineValuePosition = sourcePosition
  override fun getTopFramePosition() = null
  override fun stepOver(ignoreBreakpoints: Boolean) {}
  override fun stepInto() {}
  override fun stepOut() {}
  override fun forceStepInto() {}
  override fun runToPosition(position: XSourcePosition, ignoreBreakpoints: Boolean) {}
  override fun pause() {}
  override fun resume() {}
  override fun showExecutionPoint() {}
  override fun setCurrentStackFrame(executionStack: XExecutionStack, frame: XStackFrame, isTopFrame: Boolean) {}
  override fun updateBreakpointPresentation(breakpoint: XLineBreakpoint<*>, icon: Icon?, errorMessage: String?) {}
  override fun setBreakpointVerified(breakpoint: XLineBreakpoint<*>) {}
  override fun setBreakpointInvalid(breakpoint: XLineBreakpoint<*>, errorMessage: String?) {}
  /**
   * Every breakpoint hit is answered with false and nothing is recorded.
   */
  override fun breakpointReached(breakpoint: XBreakpoint<*>, evaluatedLogExpression: String?, suspendContext: XSuspendContext): Boolean {
    return false
  }

  override fun positionReached(suspendContext: XSuspendContext) {}
  override fun sessionResumed() {}
  override fun stop() {}
  override fun setBreakpointMuted(muted: Boolean) {}
  /**
   * Breakpoints always read as muted, and setBreakpointMuted ignores its argument.
   */
  override fun areBreakpointsMuted(): Boolean = true

  /**
   * Listeners are not stored, so no listener added here is ever called by this session.
   */
  override fun addSessionListener(listener: XDebugSessionListener, parentDisposable: Disposable) {}
  override fun addSessionListener(listener: XDebugSessionListener) {}
  override fun removeSessionListener(listener: XDebugSessionListener) {}

  override fun reportError(message: String) {}
  override fun reportMessage(message: String, type: MessageType) {}
  override fun reportMessage(message: String, type: MessageType, listener: HyperlinkListener?) {}
  override fun getSessionName(): String = ""
  /**
   * No descriptor exists, so any call throws NullPointerException instead of returning one.
   */
  override fun getRunContentDescriptor(): RunContentDescriptor = throw NullPointerException()
  override fun getRunProfile() = null
  override fun setPauseActionSupported(isSupported: Boolean) {}
  override fun rebuildViews() {}
  override fun <V : XSmartStepIntoVariant?> smartStepInto(handler: XSmartStepIntoHandler<V>?, variant: V) {}
  override fun updateExecutionPosition() {}
  override fun initBreakpoints() {}
  override fun getConsoleView(): ConsoleView? = null
  override fun getUI(): RunnerLayoutUi? = null
}
