package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.debugger.ArrayChunk
import com.jetbrains.python.debugger.ArrayChunkBuilder
import com.jetbrains.python.debugger.PyDebugValue
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PySourcePosition
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyThreadInfo
import com.jetbrains.python.debugger.pydev.TableCommandType
import com.jetbrains.python.debugger.pydev.tables.TableCommandParameters
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager.Companion.getJupyterBackedVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager.Companion.getJupyterBackedVirtualFileOrThrow
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.debugger.CellSourcePosition
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterPositionConverter
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellPositionForJupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

class JupyterRemoteDebugProcess(
  debugSession: XDebugSession,
  notebookSessionSupplier: CompletableFuture<JupyterNotebookSession>,
  override val cell: JupyterPsiCell,
  override val cellPointer: NotebookIntervalPointer,
  private val executionConsole: ConsoleView
) : JupyterCellDebugProcess(debugSession), PyFrameAccessor, CoroutineScope {

  private val debuggerAdapter = JupyterRemoteDebuggerAdapter(this, notebookSessionSupplier)

  /**
   * One handler covers all line breakpoints. It forwards to registerBreakpoint and
   * unregisterBreakpoint.
   */
  override val breakpointHandlers: Array<JupyterRemotePyLineBreakpointHandler> = arrayOf(JupyterRemotePyLineBreakpointHandler(this))
  override val editorsProvider: PyDebuggerEditorsProvider = PyDebuggerEditorsProvider()

  /**
   * LUT:
   *
   * - Key = line number in cell code (starting from 0, which corresponds to line #1) that contains a registered breakpoint.
   *   This is not necessarily an index in the breakpoints array because there can be more than one breakpoint per line.
   *
   * - Value = breakpoint instance that is associated with the line number.
   *   It's only one breakpoint though, e.g. the last one if the are more than one on the same line.
   */
  private val registeredBreakpoints = debuggerAdapter.registeredBreakpoints

  /**
   * This is read once at construction, so later edits to the cell are not reflected in cellCode.
   */
  override val cellCode = cell.source.text
  /**
   * Failing here aborts construction. The user is told through the session first, because the
   * exception alone would not reach the debugger UI.
   */
  override val cellVirtualFile = getJupyterBackedVirtualFile(cell)?.getOriginFile() ?: kotlin.run {
    debugSession.reportError(JupyterBundle.message("Jupyter.debugger.failed.to.start"))
    throw IllegalStateException("Cell virtual file is 'null'.")
  }
  override val cellPosition = getCellPositionForJupyterCell(cellVirtualFile, cell) ?: kotlin.run {
    debugSession.reportError(JupyterBundle.message("Jupyter.debugger.failed.to.start"))
    throw IllegalStateException("Cell position is 'null'.")
  }

  /**
   * SupervisorJob keeps one failing child coroutine from cancelling the others. The scope still
   * ends with the project's notebook disposable.
   */
  override val coroutineContext: CoroutineContext = NotebookDisposable.forProject(project).coroutineContext + SupervisorJob()

  override val project: Project
    get() = session.project

  override val referrersLoader: Nothing?
    get() = null

  override fun getThreads(): Collection<PyThreadInfo> = debuggerAdapter.threads

  init {
    // The remote adapter offers no way to interrupt a running cell, so the pause action stays
    // disabled.
    session.isPauseActionSupported = false
  }

  override fun createConsole() = executionConsole


  // ------------------------------------------------------------- \/ This concerns only UI API \/ ---------------------------------------------------------------------------------


  override fun sessionInitialized() {
    // This will start the Python remote debug server and notify the Python debugger adapter about
    // important things that happen during the remote debugging.
    debuggerAdapter.initialRun()
  }

  override fun evaluate(expression: String, execute: Boolean, doTrunc: Boolean): PyDebugValue {
    // Get the current top frame and use it for evaluation
    val frame = session.currentStackFrame as PyStackFrame
    // This requires a current Python frame. With no frame or another frame type, the cast throws.
    return debuggerAdapter.evaluate(expression, frame.frameId.toInt())
  }

  override fun loadFrame(frame: XStackFrame?): XValueChildrenList? {
    // Ignore frames other than Python ones
    if (frame !is PyStackFrame) return null

    // Request variables from Python adapter
    return debuggerAdapter.loadFrame(frame.frameId.toInt())
  }

  override fun loadVariable(`var`: PyDebugValue?): XValueChildrenList? {
    // Nothing to load without a variable
    if (`var` == null) return null

    // Request variable children from Python adapter
    return debuggerAdapter.loadVariable(`var`)
  }

  override fun changeVariable(variable: PyDebugValue, expression: String) {
    // Ignore other variables than remote ones
    if (variable !is JupyterRemotePyDebugValue) return

    // Changing a value is only supported while the current frame is a remote one
    session.currentStackFrame.let {
      // This returns from changeVariable itself, not just from the let block.
      if (it !is JupyterRemotePyStackFrame) return
    }

    // Change the variable with Python adapter
    debuggerAdapter.setVariable(variable, expression)
  }

  override fun getArrayItems(
    `var`: PyDebugValue?,
    rowOffset: Int,
    colOffset: Int,
    rows: Int,
    cols: Int,
    format: String?
  ): ArrayChunk {
    // TODO Implement int python remote debugger
    return ArrayChunkBuilder().createArrayChunk()
  }

  override fun getSourcePositionForName(name: String?, parentType: String?): Nothing? {
    // TODO [Python remote debugger] Implement in Python adapter (?)
    return null
  }

  override fun getSourcePositionForType(type: String?): Nothing? {
    // TODO [Python remote debugger] Find source position for type
    return null
  }

  override fun execTableCommand(command: String?, commandType: TableCommandType?, tableCommandParameters: TableCommandParameters?): Nothing? {
    // TODO [Python remote debugger] Implement in Python adapter (?)
    return null
  }

  private fun printToConsole(@Nls text: String) {
    executionConsole.print(text, ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  // ------------------------------------------------------------- \/ This concerns only remote debugging things \/ ---------------------------------------------------------------------------------

  /**
   * Add a given breakpoint to this debug process.
   */
  internal fun registerBreakpoint(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
    // Get the correct source position
    val pySourcePosition = getPySourcePosition(breakpoint) ?: return

    // Register the breakpoint, so it is transferred to the Python remote server (if there is more than one, only the last one counts)
    registeredBreakpoints[pySourcePosition.line] = breakpoint
    // The whole map is pushed after every change. A second breakpoint on the same line replaces
    // the first entry.
    debuggerAdapter.synchronizeBreakpoints()
  }

  /**
   * Remove a given breakpoint to this debug process.
   */
  internal fun unregisterBreakpoint(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
    // Get the correct source position
    val pySourcePosition = getPySourcePosition(breakpoint) ?: return

    // Remove the breakpoint from registered breakpoints, so they are transferred to the Python remote server
    registeredBreakpoints.remove(pySourcePosition.line)
    // Removal drops the entry for the whole line, whichever breakpoint was stored there.
    debuggerAdapter.synchronizeBreakpoints()
  }

  private fun getPySourcePosition(breakpoint: XLineBreakpoint<*>): PySourcePosition? {
    // Only do checks required for conversion for the correct virtual file
    val sourcePosition = breakpoint.sourcePosition ?: return null
    // The file must be the cell's Jupyter-backed file and still valid. The next check then accepts
    // only lines inside this cell. For example, a cell starting at line 10 with three newlines
    // covers lines 10 to 13 inclusive.
    if (sourcePosition.file != getJupyterBackedVirtualFile(cell) || !sourcePosition.file.isValid) return null

    // Do not register breakpoints belonging to other cells
    if (cellPosition.start.line > breakpoint.line || cellPosition.start.line + cell.text.count { it == '\n' } < breakpoint.line) return null

    // Convert breakpoint position to Python position
    val bpPositionConverter = JupyterPositionConverter(project)
    // The converted line becomes the key in registeredBreakpoints, so it must be counted from the
    // cell start, as the lookup in threadSuspended is.
    return bpPositionConverter.convertToPython(sourcePosition)
  }

  /**
   * Inform that thread has been suspended.
   */
  override fun threadSuspended(threadInfo: PyThreadInfo, updateSourcePosition: Boolean) {
    val context = createSuspendContext(threadInfo)
    context.activeExecutionStack?.topFrame?.run {
      // Stop reasons arrive as ints and are matched against the StopReason ordinals, so reordering
      // that enum changes which branch runs. For a breakpoint stop, the top frame's line minus the
      // cell's start line is the in-cell key. For example, frame line 13 in a cell starting at
      // line 10 looks up key 3.
      if (threadInfo.stopReason == StopReason.BREAKPOINT.ordinal) {
        // Find breakpoint for cell code and position
        val breakpoint = sourcePosition?.line?.minus(cellPosition.start.line)?.let { registeredBreakpoints[it] }

        // If a breakpoint has been found, report it to Xdebugger; Otherwise fallback to a stop on a position
        if (breakpoint != null) session.breakpointReached(breakpoint, null, context)
        else {
          // This happens when no breakpoint is registered on the stopped line, for instance after
          // it was unregistered. The session still suspends, just without a breakpoint attached.
          JupyterRemoteDebugLog.LOG.info("Stop on breakpoint, but no suitable breakpoint found. Fall back to stop on a position.")
          session.positionReached(context)
        }
      }
      else if (threadInfo.stopReason == StopReason.STEP.ordinal) {
        // For step stops, simply report a position change to XDebugger
        session.positionReached(context)
      }
      else {
        JupyterRemoteDebugLog.LOG.info("Unsupported stop reason '" + threadInfo.stopReason + "'. Fall back to stop on a position.")
        session.positionReached(context)
      }
    }
  }

  private fun createSuspendContext(threadInfo: PyThreadInfo): XSuspendContext {
    // Each suspension gets a fresh context bound to the given thread.
    return JupyterRemoteDebugContext(this, threadInfo)
  }

  override fun resume(context: XSuspendContext?) {
    // Only do checks for a correct context
    if (context !is JupyterRemoteDebugContext) return
    (context.activeExecutionStack.topFrame as? PyStackFrame)?.threadId?.let {
      // Without a PyStackFrame on top there is no thread id, and resume does nothing.
      debuggerAdapter.resume(it.toInt())
    }
  }

  override fun startStepOver(context: XSuspendContext?) {
    // Only do checks for a correct context
    if (context !is JupyterRemoteDebugContext) return
    (context.activeExecutionStack.topFrame as? PyStackFrame)?.threadId?.let {
      debuggerAdapter.stepOver(it.toInt())
    }
  }

  override fun startStepInto(context: XSuspendContext?) {
    // Only do checks for a correct context
    if (context !is JupyterRemoteDebugContext) return
    val topFrame = (context.activeExecutionStack.topFrame as? PyStackFrame) ?: return

    // Step into needs both the thread and the frame id, so a top frame that is not a PyStackFrame
    // makes this a no-op.
    debuggerAdapter.stepInto(topFrame.threadId.toInt(), topFrame.frameId.toInt())
  }

  override fun startForceStepInto(context: XSuspendContext?) {
    // There is no differentiation in behaviour between step into and force step into in Python remote debugging
    startStepInto(context)
  }

  override fun startStepOut(context: XSuspendContext?) {
    // Step out falls back to step over
    startStepOver(context)
  }

  override fun runToPosition(position: XSourcePosition, context: XSuspendContext?) {
    // Run to position is not appropriate for Python remote debugging, so we simply ignore this and try stepOver
    startStepOver(context)
  }

  override fun stop() {
    // The adapter is stopped first. Releasing the session path is then deferred to the application
    // thread and runs after the console message below.
    debuggerAdapter.handleStop()
    ApplicationManager.getApplication().invokeLater {
      // This throws if the cell no longer has a Jupyter-backed file by the time the deferred block
      // runs.
      val notebookVirtualFile = cell.getJupyterBackedVirtualFileOrThrow()
      val sessionPath = JupyterCellExecutionManager.getSessionPath(notebookVirtualFile)
      JupyterDebugSessionManager.getInstance(project).debugInSessionFinished(sessionPath)
    }

    printToConsole(JupyterBundle.message("debugger.disconnected"))
  }
}
