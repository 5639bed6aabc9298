/*
 * Runs notebook cell code on a Jupyter kernel session and writes the kernel's replies back into
 * the notebook model. executeCode moves to a pooled thread, gets the session, optionally clears
 * the cell and sends the code. If the server refuses or needs a login, it retries with a
 * remembered secret or with a login dialog. Kernel messages arrive through
 * createCellExecutionCallback, which posts each one to the UI thread inside a write action.
 * Message ids recorded at send time mark runs whose output is ignored, and the idle status for an
 * id drops its entries. Listeners hear when a cell starts and finishes.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction

import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.psi.cellIndex
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.util.ThrowableRunnable
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterLoginException
import org.jetbrains.plugins.notebooks.jupyter.connections.getRememberedPasswordOrToken
import org.jetbrains.plugins.notebooks.jupyter.connections.rememberPasswordOrToken
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputReplyMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterLoginDialog
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.getIntrospectionInfo
import org.jetbrains.plugins.notebooks.jupyter.psi.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager

private const val INPUT_REQUEST_TITLE = "Jupyter Input Request"

/**
 * Kernel callbacks can arrive on any thread, so this posts the model change to the UI thread and
 * runs it inside a write action there.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) {
  ApplicationManager.getApplication().invokeLater {
    WriteAction.run<RuntimeException>(runnable)
  }
}

/**
 * Reads metadata.kernelspec.name from the notebook JSON and yields null when any key on that path
 * is absent.
 */
private fun chooseKernelName(notebook: JupyterNotebook): String? =
  notebook.json["metadata"]?.asJsonObject?.get("kernelspec")?.asJsonObject?.get("name")?.asString

/**
 * Resets the model cell at this PSI cell's index: it clears the execution count and outputs and
 * flags the cell as executing.
 */
internal fun JupyterCell.cleanOutput() {
  getNotebook().cells[cellIndex].apply {
    executionCount = null
    outputs = null
    isExecuting = true
  }
}

/**
 * The cast assumes the cell's file is a JupyterVirtualFile; any other file type throws
 * ClassCastException.
 */
private fun JupyterCell.getNotebook() = ((containingFile.virtualFile as JupyterVirtualFile)).notebook

class JupyterCellExecutionManager(val project: Project) {
  /**
   * Maps each sent request's message id to its cell. The entry is removed when the kernel reports
   * idle for that id.
   */
  private val cellExecutions = ConcurrentHashMap<String, JupyterCell>()
  /**
   * Holds ids of runs whose output must not reach the cell. Output and input-echo handlers check
   * it, and onStatus removes the id on idle.
   */
  private val ignoreOutputMessageIds = mutableSetOf<String>()
  private val cellExecutionListeners = mutableListOf<JupyterCellExecutionListener>()

  init {
    // The variables tool window is registered first, so it hears of every start and finish.
    addCellExecutionListener(JupyterVarsToolWindowManager.getInstance(project))
  }

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    @JvmStatic
    fun getInstance(project: Project): JupyterCellExecutionManager = ServiceManager.getService(project, JupyterCellExecutionManager::class.java)

    /**
     * The session path is the file path without its leading slash, so "/dir/a.ipynb" becomes
     * "dir/a.ipynb".
     */
    fun getSessionPath(psiCell: JupyterCell): String = psiCell.getJupyterVirtualFile().path.removePrefix("/")

    fun getSessionPath(virtualFile: JupyterVirtualFile): String = virtualFile.path.removePrefix("/")

    fun JupyterCell.getJupyterVirtualFile() = containingFile.virtualFile as JupyterVirtualFile
  }

  fun execute(psiCell: JupyterCell, onError: (Exception) -> Unit = {}) {
    // Runs the cell's own text with output shown, and clears the old output first.
    executeCode(psiCell.source.text, psiCell, ignoreOutput = false, cleanOutput = true, onError = onError, silent = false)
  }

  fun executeCode(
    code: String?,
    psiCell: JupyterCell,
    ignoreOutput: Boolean = false,
    cleanOutput: Boolean = true,
    onError: (Exception) -> Unit = {},
    callback: JupyterCellExecutionCallback? = null,
    silent: Boolean
  ) {
    // A null code means the cell's text. The text and file are read on the caller's thread before
    // the work moves to a pooled thread.
    val source = code ?: psiCell.source.text
    val virtualFile = psiCell.getJupyterVirtualFile()
    ApplicationManager.getApplication().executeOnPooledThread {
      executeCode(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent)
    }
  }

  private fun executeCode(virtualFile: JupyterVirtualFile, source: String, psiCell: JupyterCell, ignoreOutput: Boolean,
                          cleanOutput: Boolean, onError: (Exception) -> Unit, callback: JupyterCellExecutionCallback?, silent: Boolean) {
    try {
      // Both getting the session and sending can throw the login exceptions handled below.
      val notebookSession = JupyterRuntimeService.getInstance(project).getOrCreateSession(virtualFile)
      // Clearing happens before the code is sent, so new output does not mix with output from an
      // earlier run.
      ReadAction.run(ThrowableRunnable<Throwable> { if (cleanOutput) cleanOutput(psiCell) })
      // The second argument receives the new request's id. Recording it here lets later status and
      // output messages, which carry it as their parent id, find the cell and learn whether to
      // skip output.
      notebookSession.execute(source, { messageId ->
        cellExecutions[messageId] = psiCell
        if (ignoreOutput) {
          ignoreOutputMessageIds.add(messageId)
        }
      }, if (!ignoreOutput) {
        // Visible runs use the cell-updating callback together with the caller's callback.
        // Ignored-output runs use JupyterCellExecutionCallbackAdapter.INSTANCE instead, and
        // listOfNotNull drops a null caller callback.
        JupyterCellExecutionCallback.join(listOfNotNull(createCellExecutionCallback(psiCell), callback))
      }
      else {
        JupyterCellExecutionCallback.join(listOfNotNull(JupyterCellExecutionCallbackAdapter.INSTANCE, callback))
      }, silent)
      if (!ignoreOutput) {
        // Start is reported only for visible runs, matching onStatus, which reports finish only
        // for ids not in ignoreOutputMessageIds.
        cellExecutionStarted(psiCell)
      }
    }
    catch (e: JupyterRestClientForbiddenException) {
      // The login path calls executeCode again after logging in, so the whole send is retried from
      // the start.
      logInAndExecuteCode(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent) // still don't have authorization, need to re-login
    }
    catch (e: JupyterLoginException) {
      logInAndExecuteCode(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent) // need to login
    }
    catch (e: Exception) {
      // Any other failure, including one from session creation, goes only to onError and is not
      // rethrown.
      onError(e)
    }
  }

  private fun logInAndExecuteCode(virtualFile: JupyterVirtualFile, source: String, psiCell: JupyterCell, ignoreOutput: Boolean,
                                  cleanOutput: Boolean, onError: (Exception) -> Unit, callback: JupyterCellExecutionCallback?,
                                  silent: Boolean) {
    // If no server can be resolved, the run ends here without calling onError.
    val jupyterServer = getJupyterServer(project, virtualFile) ?: return
    // The dialog must be shown on the UI thread, so it is posted with invokeLater.
    val askLogIn: () -> Unit = {
      ApplicationManager.getApplication().invokeLater {
        askLogInAndExecuteCode(jupyterServer, virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent)
      }
    }
    // A remembered secret is tried first, and a refused login falls back to the dialog. When
    // nothing is remembered, the dialog is shown at once.
    getRememberedPasswordOrToken(jupyterServer)?.let {
      try {
        jupyterServer.logIn(it)
        executeCode(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent)
      }
      catch (e: JupyterRestClientForbiddenException) {
        askLogIn()
      }
      catch (e: JupyterLoginException) {
        askLogIn()
      }
    } ?: askLogIn()
  }

  internal fun askLogInAndExecuteCode(jupyterServer: JupyterServer, virtualFile: JupyterVirtualFile, source: String,
                                      psiCell: JupyterCell, ignoreOutput: Boolean, cleanOutput: Boolean, onError: (Exception) -> Unit,
                                      callback: JupyterCellExecutionCallback?, silent: Boolean) {
    val authDialog = JupyterLoginDialog(project, jupyterServer)
    authDialog.pack()
    // Cancelling the dialog ends the run without calling onError.
    if (authDialog.showAndGet()) {
      val passwordOrToken = authDialog.passwordOrToken
      if (authDialog.rememberPasswordOrToken) {
        // The secret is stored only when the user ticks the option in the dialog.
        rememberPasswordOrToken(jupyterServer, passwordOrToken)
      }
      // Login and the retried send go back to a pooled thread, off the UI thread where the dialog
      // ran.
      ApplicationManager.getApplication().executeOnPooledThread {
        try {
          jupyterServer.logIn(passwordOrToken)
          executeCode(virtualFile, source, psiCell, ignoreOutput, cleanOutput, onError, callback, silent)
        }
        catch (e: JupyterLoginException) {
          onError(e)
        }
      }
    }
  }

  /**
   * Each handler is bound to the cell that started the run rather than looked up in
   * cellExecutions. Except for inspect replies, each one posts its work to the UI thread inside a
   * write action.
   */
  private fun createCellExecutionCallback(psiCell: JupyterCell) = object : JupyterCellExecutionCallback {

    override fun onStatus(message: JupyterStatusMessage) {
      invokeLaterWriteAction { this@JupyterCellExecutionManager.onStatus(psiCell, message) }
    }

    override fun onExecuteInput(message: JupyterMessage) {
      invokeLaterWriteAction { this@JupyterCellExecutionManager.onExecuteInput(psiCell, message) }
    }

    override fun onUpdateOutput(message: JupyterMessage) {
      invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::updateOutputs) }
    }

    override fun onExecuteReply(message: JupyterMessage) {
      invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::onExecuteReply) }
    }

    override fun onDisplayData(message: JupyterMessage) {
      invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::onDisplayData) }
    }

    override fun onClearOutput(message: JupyterMessage) {
      invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::clearOutputs) }
    }

    override fun onInputRequest(message: JupyterInputRequestMessage) {
      invokeLaterWriteAction { this@JupyterCellExecutionManager.onInputRequest(psiCell, message) }
    }

    override fun onInspectReply(message: JupyterMessage) {
      // Inspect replies are only logged.
      LOG.warn("Not implemented: inspect_reply message received")
    }
  }

  fun interrupt(psiCell: JupyterCell) {
    // Does nothing when the file has no session or the session has no kernel client.
    JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile())?.kernelClient?.interrupt()
  }

  /**
   * The cell's index is looked up inside the write action, so the update goes to the cell's
   * position when the message is applied, and flush is called on the file afterwards.
   */
  internal fun updateCell(psiCell: JupyterCell, message: JupyterMessage, doUpdate: (JupyterNotebook, Int, JupyterMessage) -> Unit) {
    WriteAction.run(ThrowableRunnable<Throwable> {
      val file = psiCell.containingFile.virtualFile as JupyterVirtualFile
      doUpdate(file.notebook, psiCell.getCellIndex(), message)
      file.flush()
    })
  }

  internal fun onStatus(psiCell: JupyterCell, statusMessage: JupyterStatusMessage) {
    // Only an idle status ends a run. Example: a busy status for id X changes nothing; an idle one
    // for X reports finish only if X is not ignored, then removes X from both tracking
    // collections.
    if (statusMessage.executionState == JupyterStatusMessage.JupyterExecutionState.IDLE) {
      val messageId = statusMessage.parentHeader?.messageId
      if (!ignoreOutputMessageIds.contains(messageId))
        cellExecutionFinished(psiCell)
      ignoreOutputMessageIds.remove(messageId)
      cellExecutions.remove(messageId)
    }

    // This only logs, and only when the file still has a session.
    JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile())?.let { _ ->
      LOG.debug("Execution State: ${statusMessage.executionState}")
    }
  }

  internal fun onExecuteInput(psiCell: JupyterCell, message: JupyterMessage) {
    val parentHeader = message.parentHeader
    // The input echo of an ignored run is skipped; otherwise the cell is cleared again.
    if (ignoreOutputMessageIds.contains(parentHeader?.messageId)) {
      return
    }
    cleanOutput(psiCell)
  }

  internal fun updateOutputs(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    val parentHeader = message.parentHeader
    if (ignoreOutputMessageIds.contains(parentHeader?.messageId)) {
      return
    }
    notebook.cells[cellIndex].let { cell ->
      cell.outputs = JupyterOutputsBase.update(cell.outputs, message)
    }
  }

  internal fun clearOutputs(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    // A clear request empties the outputs whatever the message contains.
    notebook.cells[cellIndex].let { cell ->
      cell.outputs = null
    }
  }

  internal fun onExecuteReply(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    // Aborted replies leave the execution count and executing flag untouched. The status string is
    // upper-cased before valueOf, so "ok" maps to OK, and an unknown value throws
    // IllegalArgumentException.
    if (message.getExecutionStatus() != JupyterExecutionStatus.ABORTED) {
      notebook.cells[cellIndex].let { cell ->
        cell.executionCount = message.getExecutionCount()
        cell.executing = false
      }
      message.getIntrospectionInfo()?.let {
        // Introspection info reaches the variables window only when it is not empty.
        if (it.isNotEmpty())
          JupyterVarsToolWindowManager.getInstance(project).showIntrospectionInfo(it)
      }
    }
  }

  private fun JupyterMessage.getExecutionStatus(): JupyterExecutionStatus =
    JupyterExecutionStatus.valueOf(messageContent["status"].asString.toUpperCase())

  private fun JupyterMessage.getExecutionCount() =
    messageContent["execution_count"].asInt

  internal fun onDisplayData(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    notebook.cells[cellIndex].let { cell ->
      JupyterOutputsBase.update(cell.outputs, message)
    }
  }

  internal fun onInputRequest(psiCell: JupyterCell, message: JupyterInputRequestMessage) {
    // A cancelled dialog gives an empty string, so the kernel still gets a reply.
    val prompt = message.prompt ?: "Enter value" // default
    val variable = if (message.isPassword) {
      Messages.showPasswordDialog(project, prompt, "Jupyter Input Request", null)
    }
    else {
      Messages.showInputDialog(project, prompt, "Jupyter Input Request", null)
    } ?: ""
    // The reply must carry the request's session. Without one, no reply is sent and an error is
    // logged.
    val session = message.header.session
    if (session != null) {
      val inputReplyMessage = JupyterInputReplyMessageBuilder(variable, session).build()
      // Messages in response to the reply go to a fresh callback for the same cell.
      JupyterRuntimeService.getInstance(project).getOrCreateSession(psiCell.getJupyterVirtualFile())
        .sendMessage(inputReplyMessage, createCellExecutionCallback(psiCell))
    }
    else {
      LOG.error("Session id is not defined")
    }
  }

  fun addCellExecutionListener(listener: JupyterCellExecutionListener) {
    // Listeners are kept in a plain list, so a listener added twice is called twice.
    cellExecutionListeners.add(listener)
  }

  fun removeCellExecutionListener(listener: JupyterCellExecutionListener) {
    cellExecutionListeners.remove(listener)
  }

  private fun cellExecutionStarted(cell: JupyterCell) {
    cellExecutionListeners.forEach { it.executionStarted(cell) }
  }

  internal fun cellExecutionFinished(cell: JupyterCell) {
    // While this cell is itself being debugged, finish events are held back from listeners.
    if (!isUnderDebugger(project, cell)) { // don't count it as finished if we are currently debugging itself
      cellExecutionListeners.forEach { it.executionFinished(cell) }
    }
  }
}
