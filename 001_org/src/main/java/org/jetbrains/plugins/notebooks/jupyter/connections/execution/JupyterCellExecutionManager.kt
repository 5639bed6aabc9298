/*
 * Queues Jupyter cell runs per notebook file, sends their code to the kernel session and writes
 * the kernel's replies back into the notebook model. The public executeCode puts each request into
 * that file's queue. The file's single-thread executor drains the queue by calling the private
 * executeCode, which gets a session, may clear old outputs and starts the run. Kernel messages
 * reach a per-cell callback, which posts write actions to the UI thread, where updateCell finds
 * the cell index and applies the output, clear or reply handler. Message ids are tracked under
 * messageIdsLock so that an IDLE status tells the listeners which cell finished.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterClearOutputMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputReplyMessageBuilder
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.getIntrospectionInfo
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Project-level component that owns the per-file task queues, the message bookkeeping and the
 * execution listeners for that project.
 */
class JupyterCellExecutionManager(val project: Project): Disposable {
  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    @JvmStatic
    fun getInstance(project: Project) = ServiceManager.getService(project, JupyterCellExecutionManager::class.java) as JupyterCellExecutionManager

    /**
     * Cuts one leading slash from the notebook file path, so "/work/a.ipynb" becomes
     * "work/a.ipynb"; the cast throws if the cell's file is not a NotebookVirtualFile.
     */
    fun getSessionPath(psiCell: JupyterCell): String = (psiCell.containingFile.virtualFile as NotebookVirtualFile).path.removePrefix("/")

    fun JupyterCell.getJupyterVirtualFile() = containingFile.virtualFile as NotebookVirtualFile

    fun getSessionPath(virtualFile: NotebookVirtualFile) = virtualFile.path.removePrefix("/")
  }

  /**
   * Separates code requests from other kernel requests per session, so that
   * handleExecutionFinished can tell whether an IDLE status ends a cell run.
   */
  private val messageTracker = MessageTracker()

  /**
   * Holds the id of each cell's latest code request; a newer run of the same cell replaces the
   * entry and stops listening to the older reply.
   */
  private val psiCellToMessageId = ConcurrentHashMap<JupyterCell, String>()

  /**
   * Guards messageTracker and psiCellToMessageId together, so recording an id and checking for
   * finish never interleave.
   */
  private val messageIdsLock = Object()
  /**
   * Plain list with no locking: starts are announced from the executor thread and finishes from
   * the UI thread.
   */
  private val cellExecutionListeners = mutableListOf<JupyterCellExecutionListener>()
  init {
    addCellExecutionListener(JupyterVarsToolWindowManager.getInstance(project))
  }

  /**
   * The customizer is told about the start right after the task is queued, before the executor has
   * actually sent any code.
   */
  fun execute(psiCell: JupyterCell, onError: (Exception) -> Unit = {}) {
    executeCode(psiCell.source.text, psiCell, onError = onError, silent = false)
    JupyterCustomizer.getInstance().onExecutionStarted(psiCell)
  }

  private fun executeCode(
    virtualFile: NotebookVirtualFile,
    code: String,
    psiCell: JupyterCell,
    ignoreOutput: Boolean,
    cleanOutput: Boolean,
    onError: (Exception) -> Unit,
    callback: JupyterCellExecutionCallback?,
    silent: Boolean
  ) {
    try {
      // A failure to get or create the session lands in the catch below, like any failure of
      // execute.
      val session = JupyterRuntimeService.getInstance(project).getOrCreateSession(virtualFile)
      // Drops the cell's stored outputs before sending, so new kernel output does not mix with
      // output from the last run.
      ReadAction.run<Throwable> {
        if (cleanOutput) {
          psiCell.getJupyterVirtualFile().notebook.cells[getCellIndex(psiCell)].outputs = null
        }
      }
      session.execute(
        code,
        { messageId ->
          if (!ignoreOutput) {
            // Runs once the request id is known: the id is recorded as a code message, replies to
            // the cell's previous request are ignored and the cell is mapped to the new id.
            synchronized(messageIdsLock) {
              messageTracker.codeMessageExecuted(session.sessionId, messageId)
              psiCellToMessageId.remove(psiCell)?.let {
                session.stopListeningMessageReply(it)
              }
              psiCellToMessageId[psiCell] = messageId
            }
          }
        },
        if (!ignoreOutput)
          JupyterCellExecutionCallback.join(listOfNotNull(createCellExecutionCallback(psiCell), callback))
        else
          JupyterCellExecutionCallback.join(listOfNotNull(JupyterCellExecutionCallbackAdapter.EMPTY, callback)),
        silent
      )
      // Listeners hear of a start only for runs whose output is tracked, which matches the finish
      // path in onStatus.
      if (!ignoreOutput) {
        cellExecutionStarted(psiCell)
      }
    }
    catch (e: Exception) {
      onError(e)
      // After a failure every task still waiting for this file is dropped; runnables already
      // submitted then find an empty queue and do nothing.
      synchronized(tasksLock) {
        tasksToExecute[virtualFile]?.clearTasks()
      }
    }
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
    // A null code argument means the cell's own source text is run.
    val codeToExecute = code ?: psiCell.source.text
    val virtualFile = psiCell.getJupyterVirtualFile()
    synchronized(tasksLock) {
      // Tasks of one notebook run one after another on the notebook's own single-thread executor.
      val (tasks, executor) = tasksToExecute.computeIfAbsent(virtualFile) {
        TasksExecutorPair(
          ConcurrentLinkedQueue(),
          Executors.newSingleThreadExecutor()
        )
      }
      // Each call adds one task and submits one runnable; the runnable takes the queue head rather
      // than its own task, and FIFO order on one thread keeps the two in step.
      tasks.add(ExecutionTask(virtualFile, codeToExecute, psiCell, ignoreOutput, cleanOutput, onError, callback, silent))
      executor.submit(Runnable {
        if (tasks.isNotEmpty()) {
          val nextTask = tasks.remove()
          executeCode(nextTask.virtualFile, nextTask.source, nextTask.psiCell, nextTask.ignoreOutput,
                      nextTask.cleanOutput, nextTask.onError, nextTask.callback, nextTask.silent
          )
        }
      })
    }
  }

  private val tasksToExecute: ConcurrentHashMap<NotebookVirtualFile, TasksExecutorPair> = ConcurrentHashMap()

  private val tasksLock = Any()

  /**
   * Snapshot of all arguments to the private executeCode, taken when the task is queued.
   */
  private data class ExecutionTask(
    val virtualFile: NotebookVirtualFile,
    val source: String,
    val psiCell: JupyterCell,
    val ignoreOutput: Boolean,
    val cleanOutput: Boolean,
    val onError: (Exception) -> Unit,
    val callback: JupyterCellExecutionCallback?,
    val silent: Boolean
  )

  /**
   * Destructured in executeCode; clearTasks empties only the queue and leaves the executor
   * running.
   */
  private data class TasksExecutorPair(
    val tasks: ConcurrentLinkedQueue<ExecutionTask>,
    val executor: ExecutorService
  ) {
    fun clearTasks() {
      tasks.clear()
    }
  }

  /**
   * Each handler defers work to the UI thread inside a write action. Input requests use plain
   * invokeLater because they open a modal dialog. Execute-input and complete replies are ignored.
   */
  fun createCellExecutionCallback(psiCell: JupyterCell): JupyterCellExecutionCallback {
    return object: JupyterCellExecutionCallback {
      override fun onStatus(message: JupyterStatusMessage) {
        invokeLaterWriteAction { this@JupyterCellExecutionManager.onStatus(psiCell, message) }
      }

      override fun onExecuteInput(message: JupyterMessage) {
      }

      override fun onUpdateOutput(message: JupyterMessage) {
        invokeLaterWriteAction { updateCell(psiCell, message, ::updateOutputs) }
      }

      override fun onExecuteReply(message: JupyterMessage) {
        invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::onExecuteReply) }
      }

      override fun onDisplayData(message: JupyterMessage) {
        invokeLaterWriteAction { updateCell(psiCell, message, this@JupyterCellExecutionManager::onDisplayData) }
      }

      override fun onClearOutput(message: JupyterMessage) {
        invokeLaterWriteAction { updateCell(psiCell, message, ::clearOutputs) }
      }

      override fun onInputRequest(message: JupyterInputRequestMessage) {
        ApplicationManager.getApplication().invokeLater { this@JupyterCellExecutionManager.onInputRequest(psiCell, message) }
      }

      override fun onInspectReply(message: JupyterMessage) {
        LOG.warn("Not implemented: inspect_reply message received")
        // TODO Implement me :)
      }

      override fun onCompleteReply(message: JupyterMessage) {
      }
    }
  }

  /**
   * The id is recorded as a non-code message so that its IDLE status never finishes a cell run. An
   * IOException is only logged, and the id is returned anyway.
   */
  fun sendMessageToKernel(session: JupyterNotebookSession, message: JupyterMessage, callback: JupyterCellExecutionCallback?): String? {
    messageTracker.nonCodeMessageExecuted(session.sessionId, message.header.messageId)
    try {
      session.sendMessageOnPooledThread(message, callback)
    }
    catch (e: IOException) {
      Logger.getInstance(JupyterNotebookSession::class.java).warn(e)
    }
    return message.header.messageId
  }

  fun interrupt(psiCell: JupyterCell) {
    // Does nothing when the file has no session or the session has no kernel client.
    JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile())?.kernelClient?.interrupt()
  }

  /**
   * The cell index is looked up when the message is applied, not when the run started, so it
   * follows a cell that has moved.
   */
  private fun updateCell(psiCell: JupyterCell, message: JupyterMessage, doUpdate: (JupyterNotebook, Int, JupyterMessage) -> Unit) {
    WriteAction.run<Throwable> {
      val virtualFile = psiCell.containingFile.virtualFile as NotebookVirtualFile
      doUpdate(virtualFile.notebook, getCellIndex(psiCell), message)
    }
  }

  private fun onStatus(psiCell: JupyterCell, statusMessage: JupyterStatusMessage) {
    // Only IDLE statuses that carry a parent header with a session id can finish a run; any other
    // status only reaches the debug log.
    if (statusMessage.executionState == JupyterStatusMessage.JupyterExecutionState.IDLE) {
      val sessionId = (statusMessage.parentHeader ?: return).session ?: return
      synchronized(messageIdsLock) {
        val messageId = statusMessage.parentHeader.messageId
        // True only when the tracker matches this parent id to a code request, so the IDLE of a
        // request sent by sendMessageToKernel does not notify listeners.
        if (messageTracker.handleExecutionFinished(sessionId, messageId)) {
          cellExecutionFinished(psiCell)
        }
      }
    }

    JupyterRuntimeService.getInstance(project).getSession(psiCell.getJupyterVirtualFile())?.let {
      LOG.debug("Execution State: " + statusMessage.executionState)
    }
  }

  private fun updateOutputs(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    updateNotebook(notebook, cellIndex, message)
  }

  private fun onDisplayData(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    updateNotebook(notebook, cellIndex, message)
  }

  /**
   * Indices of cells that got clear_output with wait set; only touched inside write actions on the
   * UI thread.
   */
  private val cellsToClear = mutableSetOf<Int>()

  private fun updateNotebook(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage): JupyterOutputs? {
    val jupyterCell = notebook.cells[cellIndex]
    // A deferred clear takes effect on the next output, so old output stays visible until its
    // replacement arrives: clear_output(wait=True) followed by a stream "x" leaves only "x".
    if (cellIndex in cellsToClear) {
      cellsToClear.remove(cellIndex)
      jupyterCell.outputs = null
    }
    val outputs = JupyterOutputsBase.update(jupyterCell.outputs, message)
    JupyterCustomizer.getInstance().onOutputUpdate(notebook, cellIndex, outputs, message)
    notebook.cells[cellIndex].outputs = outputs

    return outputs
  }

  private fun clearOutputs(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {
    // Without wait the outputs go at once; with wait the index is marked and updateNotebook clears
    // it later.
    if (!JupyterClearOutputMessage(message).wait)
      notebook.cells[cellIndex].outputs = null
    else
      cellsToClear.add(cellIndex)

  }

  /**
   * The customizer gets the execution count, or 0 when the reply has none. An ABORTED reply also
   * clears the stored count, while other statuses store the reply's count and may show
   * introspection info.
   */
  private fun onExecuteReply(notebook: JupyterNotebook, cellIndex: Int, message: JupyterMessage) {

    val status = getExecutionStatus(message)
    val customizer = JupyterCustomizer.getInstance()
    customizer.onExecutionFinished(notebook, cellIndex, getExecutionCount(message) ?: 0, status)
    if (status != JupyterExecutionStatus.ABORTED) {
      notebook.cells[cellIndex].executionCount = getExecutionCount(message)
      notebook.cells[cellIndex].executing = false
      getIntrospectionInfo(message)?.let {
        if (it.length > 0) {
          JupyterVarsToolWindowManager.getInstance(project).showIntrospectionInfo(it)
        }
      }
    }
    else {
      notebook.cells[cellIndex].executionCount = null
      notebook.cells[cellIndex].executing = false
    }
  }

  /**
   * The reply's status text is uppercased and mapped to the enum, so "aborted" becomes ABORTED; a
   * value that is not an enum name makes valueOf throw.
   */
  private fun getExecutionStatus(message: JupyterMessage) =
    message.messageContent.get("status").asText().toUpperCase().let { JupyterExecutionStatus.valueOf(it) }

  /**
   * Null when the reply has no execution_count field.
   */
  private fun getExecutionCount(message: JupyterMessage) = message.messageContent.get("execution_count")?.asInt()


  private fun onInputRequest(psiCell: JupyterCell, message: JupyterInputRequestMessage) {
    // A cancelled dialog yields an empty string, which is still sent back to the kernel as the
    // reply.
    val text = message.prompt ?: "Enter value"
    val variable = if (message.isPassword) {
      Messages.showPasswordDialog(project, text, "Jupyter Input Request", null) ?: ""
    }
    else {
      Messages.showInputDialog(project, text, "Jupyter Input Request", null) ?: ""
    }
    // The reply goes to the session id taken from the request header; without one, nothing is sent
    // and the kernel keeps waiting.
    val sessionId = message.header.session
    if (sessionId != null) {
      val reply = JupyterInputReplyMessageBuilder(variable, sessionId).build()
      val session = JupyterRuntimeService.getInstance(project).getOrCreateSession(psiCell.getJupyterVirtualFile())
      session.sendMessage(reply, createCellExecutionCallback(psiCell))
    }
    else {
      LOG.error("Session id is not defined")
    }
  }

  fun addCellExecutionListener(listener: JupyterCellExecutionListener) {
    cellExecutionListeners.add(listener)
  }

  fun removeCellExecutionListener(listener: JupyterCellExecutionListener) {
    cellExecutionListeners.remove(listener)
  }

  private fun cellExecutionStarted(cell: JupyterCell) {
    cellExecutionListeners.forEach { it.executionStarted(cell) }
  }

  internal fun cellExecutionFinished(cell: JupyterCell) {
    // Finish is not announced while the cell runs under the debugger.
    if (!isUnderDebugger(project, cell)) {
      cellExecutionListeners.forEach { it.executionFinished(cell) }
    }
  }

  override fun dispose() {
    psiCellToMessageId.clear()
    cellExecutionListeners.clear()
    tasksToExecute.clear()
  }
}

private const val INPUT_REQUEST_TITLE = "Jupyter Input Request"

/**
 * Posts the runnable to the UI thread and runs it inside a write action, as changes to the
 * notebook model require.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) =
  ApplicationManager.getApplication().invokeLater { WriteAction.run<RuntimeException>(runnable) }

/**
 * Resets the model cell to a fresh running state: no count, no outputs and marked as executing.
 */
internal fun JupyterCell.cleanOutput() {
  val notebook = (containingFile.virtualFile as NotebookVirtualFile).notebook
  (notebook.cells[getCellIndex()] as org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell).apply {
    executionCount = null
    outputs = null
    executing = true
  }
}
