/*
 * Runs the Python debugger against a Jupyter kernel instead of a local process. connect submits a
 * Python script as a debug cell execution, and that script makes the kernel attach back to this
 * object's server socket port; afterConnect then passes the live session to the connection
 * notifier. Each time a frame loads, its variables and the PSI scope owner at the current position
 * go to the notebook's inline-values callback. The companion builds the Python snippets sent to
 * the kernel, and each full command starts with PYDEV_COMMAND_PREFIX.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger

import com.intellij.execution.ui.ExecutionConsole
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.settings.PyDebuggerSettings
import java.lang.invoke.MethodHandles
import java.net.ServerSocket
import java.nio.file.Paths
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.getVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineCallback
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineService
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.getPythonJupyterPsiFile
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

class JupyterDebugProcess internal constructor(session: XDebugSession,
                                               serverSocket: ServerSocket,
                                               executionConsole: ExecutionConsole,
                                               jupyterDebugProcessHandler: JupyterDebugProcessHandler,
                                               private val jupyterCell: JupyterPsiCell,
                                               private val cellPointer: NotebookIntervalPointer,
                                               private val connectionNotifier: DebugConnectionNotifier,
                                               private val output: OutputConsumer?,
                                               private val afterCellExecuted: () -> Unit
) : PyDebugProcess(session, serverSocket, executionConsole, jupyterDebugProcessHandler, false) {

  /**
   * Starts as the cell that opened the session; the process handler reads its cell on destroy to
   * find the notebook and its session path.
   */
  var latestExecutedCell: Pair<JupyterPsiCell, NotebookIntervalPointer> = Pair(jupyterCell, cellPointer)

  private var inlineCallback: JupyterInlineCallback? = null

  /**
   * The position converter is installed before any frame is handled; inlineCallback stays null
   * when the cell has no virtual file, and loadFrame then skips inline updates.
   */
  init {
    myPositionConverter = JupyterPositionConverter(project)
    val virtualFile = jupyterCell.getVirtualFile()
    if (virtualFile != null) {
      inlineCallback = JupyterInlineService.getInstance(project).getInlineCallback(virtualFile)
    }
  }

  /**
   * Captured from the server socket at construction; the attach script tells the kernel to connect
   * back to this port.
   */
  private val myLocalPort = serverSocket.localPort

  /**
   * Only submits the task to the execution manager and does not wait for the kernel to attach; the
   * connection completes later through afterConnect.
   */
  fun connect(cell: JupyterPsiCell, cellPointer: NotebookIntervalPointer) {
    val portToConnect = myLocalPort
    val compoundScript = createPydevConnectionCommand(portToConnect)
    // A failure while executing the attach cell destroys this session's process handler and shows
    // the error to the user.
    val task = JupyterExecutionTask(
      compoundScript,
      JupyterExecutionTask.Options(
        purpose = JupyterExecutionTask.Purpose.DEBUG,
        cell = cellPointer,
        isImplicitTask = false,
        isHiddenFromHistory = false,
        isDebuggerConnectionCell = true,
        showEditedCellError = true
      ),
      exceptionConsumer = {
        doGetProcessHandler()?.destroyProcess()
        JupyterErrorReporter.displayAndLogError(project, it)
      },
      virtualFile = JupyterCellExecutionManager.getJupyterBackedVirtualFileOrThrow(cell),
      project = project,
    )

    JupyterCellExecutionManager.getInstance(project).submitTask(task)
  }

  override fun afterConnect() {
    super.afterConnect()
    // The notifier runs only if the superclass finished the handshake; the read action is needed
    // because it reads the PSI cell.
    if (isConnected) {
      ApplicationManager.getApplication().runReadAction(Runnable {
        connectionNotifier.executeAfterConnection(project, jupyterCell, cellPointer, session, output)
      })
    }
  }

  /**
   * Maps the current frame's file and offset to a PSI element and returns its scope owner; returns
   * null when there is no current source position.
   */
  private fun getCurrentScopeOwner(): ScopeOwner? {
    return ReadAction.compute<ScopeOwner?, RuntimeException> {
      val currentSourcePosition = currentFrameSourcePosition ?: return@compute null
      val psiFile = getPythonJupyterPsiFile(project, currentSourcePosition.file)
      val elementAtDebugPosition = psiFile?.findElementAt(currentSourcePosition.offset)
      ScopeUtil.getScopeOwner(elementAtDebugPosition)
    }
  }

  /**
   * Returns the superclass result unchanged; inline values are pushed only when both the frame
   * variables and the scope owner are non-null.
   */
  override fun loadFrame(frame: XStackFrame?): XValueChildrenList? {
    val frameVariables = super.loadFrame(frame)
    if (frameVariables != null) {
      val scopeOwner = getCurrentScopeOwner()
      if (scopeOwner != null) {
        inlineCallback?.frameChanged(frameVariables, scopeOwner)
      }
    }
    return frameVariables
  }

  fun executeAfterCell() {
    afterCellExecuted()
  }

  override fun isSimplifiedView(): Boolean {
    return PyDebuggerSettings.getInstance().isSimplifiedView
  }

  /**
   * Keeps the default warning handling and also shows a notification when the warning id is
   * "jupyter".
   */
  override fun showWarning(warningId: String?) {
    super.showWarning(warningId)
    if (warningId == "jupyter") {
      showCellEditedBetweenSessions(project)
    }
  }

  /**
   * Evaluates the IPython execution counter in the kernel; a null value gives null, and any
   * exception (including a non-integer string from toInt) is logged as an error and also gives
   * null.
   */
  fun getConsolePromptCount(): Int? =
    try {
      evaluate(GET_CONSOLE_PROMPT_COUNT_COMMAND, false, false)
        .value?.toInt()
    }
    catch (exception: Exception) {
      LOG.error(exception)
      null
    }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * It is a Python comment line, so it does not change what a snippet executes; every full
     * command built below begins with it.
     */
    internal const val PYDEV_COMMAND_PREFIX = "# pydev_util_command\n"

    private const val GET_CONSOLE_PROMPT_COUNT_COMMAND = "get_ipython().execution_count"

    /**
     * Python then writes no .pyc files for modules imported from the helper directories.
     */
    internal const val DONT_WRITE_BYTECODE = "import sys;sys.dont_write_bytecode = True\n"

    private fun showCellEditedBetweenSessions(project: Project) {
      getNotificationGroup()
        .createNotification(
          JupyterBundle.message("Jupyter.debugger.cell.changed.warning"),
          NotificationType.WARNING,
        )
        .notify(project)
    }

    fun showCellEditedDuringSession(project: Project) {
      getNotificationGroup()
        .createNotification(
          JupyterBundle.message("Jupyter.debugger.cell.changed.error"),
          NotificationType.ERROR,
        )
        .notify(project)
    }

    /**
     * Helper setup comes first so pydev_jupyter_utils can be imported; with debug logging on,
     * PYCHARM_DEBUG is set in the kernel before attaching. For port 5678 the last line is
     * pydev_jupyter_utils.attach_to_debugger(5678).
     */
    private fun createPydevConnectionCommand(portToConnect: Int): String {
      val command = StringBuilder()
      command.append(createHelpersCommand())
      if (LOG.isDebugEnabled) {
        command.append("import os\n")
        command.append("os.environ['PYCHARM_DEBUG'] = 'True'\n")
      }
      command.append("""
        |import pydev_jupyter_utils
        |pydev_jupyter_utils.attach_to_debugger($portToConnect)
        |""".trimMargin())
      return command.toString()
    }

    fun createHelpersCommand(): String {
      val command = StringBuilder()
      // Both paths are escaped because they are interpolated into single-quoted Python string
      // literals below.
      val helpersPath = StringUtil.escapeCharCharacters(Paths.get(PythonHelpersLocator.getHelpersRoot().path, "pydev").toString())
      val helpersProPath = StringUtil.escapeCharCharacters(PythonHelpersLocator.getHelpersProRoot().resolve("jupyter_debug").toString())
      command.append(PYDEV_COMMAND_PREFIX)
      command.append(DONT_WRITE_BYTECODE)
      // Only the pydev path is checked: if it is already on sys.path, neither directory is added.
      // Otherwise both are inserted at index 0, which leaves jupyter_debug ahead of pydev.
      command.append("""
        |import sys
        |if '$helpersPath' not in sys.path:
        |    sys.path.insert(0, '$helpersPath')
        |    sys.path.insert(0, '$helpersProPath')
        |""".trimMargin())
      // A plain raw string without trimMargin, so its lines sit at column 0 in the source to keep
      // the Python unindented.
      command.append("""from pydev_jupyter_utils import remove_imported_pydev_package
remove_imported_pydev_package()
""")
      return command.toString()
    }

    /**
     * The id is sent as a quoted string, so 7 becomes set_latest_cell_id('7').
     */
    fun setLatestCellIdCommand(cellId: Int): String {
      val command = StringBuilder()
      command.append(PYDEV_COMMAND_PREFIX)
      command.append(DONT_WRITE_BYTECODE)
      command.append("""
        |import pydev_jupyter_utils
        |pydev_jupyter_utils.set_latest_cell_id('$cellId')
        |""".trimMargin())
      return command.toString()
    }

    /**
     * Turns tracing on, then passes the notebook's currently valid cell ids so the kernel side can
     * drop any others.
     */
    fun enableTracingCommand(project: Project, notebookFile: VirtualFile): String {
      val command = StringBuilder()
      command.append(PYDEV_COMMAND_PREFIX)
      command.append(DONT_WRITE_BYTECODE)
      command.append("import pydev_jupyter_utils\npydev_jupyter_utils.enable_tracing()\n")
      command.append("""
        |pydev_jupyter_utils.remove_invalid_ids(${validCellIdsCommand(project, notebookFile)})
        |""".trimMargin())

      return command.toString()
    }

    /**
     * Builds a Python list literal with a trailing comma: ids 3 and 5 give ['3', '5', ], and an
     * empty set gives [].
     */
    private fun validCellIdsCommand(project: Project, notebookFile: VirtualFile): String {
      val validCellIds = JupyterDebugCellIdManager.getInstance(project).getValidCellIds(notebookFile)
      val validIdsList = StringBuilder()
      validIdsList.append("[")
      for (it in validCellIds) {
        validIdsList.append("'$it', ")
      }
      validIdsList.append("]")
      return validIdsList.toString()
    }

    fun disableTracingCommand(): String {
      val command = StringBuilder()
      command.append(PYDEV_COMMAND_PREFIX)
      command.append(DONT_WRITE_BYTECODE)
      command.append("import pydev_jupyter_utils\npydev_jupyter_utils.disable_tracing()\n")
      return command.toString()
    }
  }
}
