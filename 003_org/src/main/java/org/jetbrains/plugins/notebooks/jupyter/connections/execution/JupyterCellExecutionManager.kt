/*
 * Runs notebook code cells on a Jupyter kernel and writes the kernel's replies back into the
 * cells. Submitted tasks go through JupyterTaskQueues, which calls executeTask; each run gets an
 * increasing task id that is stored per cell. Replies are applied only when they come from the
 * newest task for that cell, so late messages from older runs are dropped. executeViaSession
 * attaches two callbacks. The IOPUB callback updates outputs on the UI thread inside a write
 * action, and the SHELL callback sets the execution count and ends the run. MessageTracker records
 * sent and async messages to decide when executionFinished is published.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.getNotebook
import org.jetbrains.plugins.notebooks.jupyter.JupyterInlayProgressStatusManager
import org.jetbrains.plugins.notebooks.jupyter.onOutputCleared
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterExecuteResultOutput
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.getTableDataType
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.hasOutputInCurrentSession
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.tryLoadTableDataFromRuntime
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerConcurrentMap
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.addAllIfNotNull
import com.intellij.util.containers.addIfNotNull
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.actions.isUnderDebugger
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallbackFactory
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterExecutionCallbackAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterClearOutputMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageChannel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.introspectionInfo
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.variables.common.JupyterVarsToolWindowManager
import org.jetbrains.plugins.notebooks.jupyter.getAllEditorsByJupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.notifyOutputChange
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines

/**
 * Matches on the upper-cased status text, so "aborted" becomes ABORTED; any other text goes to
 * valueOf, which throws IllegalArgumentException when no constant has that name.
 */
val JupyterMessage.status: JupyterExecutionStatus
  get() {
    val statusString = messageContent.get("status").asText().uppercase()
    return when {
      statusString.startsWith("ABORT") -> JupyterExecutionStatus.ABORTED
      else -> JupyterExecutionStatus.valueOf(statusString)
    }
  }

/**
 * Null when the reply has no execution_count field.
 */
val JupyterMessage.executionCount: Int?
  get() = messageContent.get("execution_count")?.asInt()

/**
 * Joins the copyable text of each output with newlines and skips outputs that have none; returns
 * null when the cell has no outputs.
 */
fun getCellOutputsTextToCopy(notebookVirtualFile: VirtualFile, cellIndex: Int): String? {
  val cell = notebookVirtualFile.getNotebook().cells[cellIndex]
  return cell.outputs?.outputs?.mapNotNull { it.textForCopy }?.joinToString("\n")
}

/**
 * Resets count, outputs and start time. With setExecuting true, used when a run begins, the
 * progress inlay stays; with false it is cleared as well. Listeners are notified through
 * onOutputCleared in both cases.
 */
fun clearOutput(project: Project, notebookFile: VirtualFile, index: Int, setExecuting: Boolean) {
  val notebook = notebookFile.getNotebook()
  notebook.cells[index].run {
    executionCount = null
    outputs = null
    executing = setExecuting
    executionStartTime = null
    if (!setExecuting) {
      project.service<JupyterInlayProgressStatusManager>().clearStatusForCell(project, notebookFile, index)
    }
  }
  notebookFile.onOutputCleared(project, index)
}

/**
 * Inside a write action: throws IllegalArgumentException if the task has no cell. It does nothing
 * for an invalid task or a null project, and otherwise passes whether taskId is still the newest
 * id recorded for the cell.
 */
private inline fun updateCell(
  task: JupyterExecutionTask,
  taskId: Int,
  message: JupyterMessage,
  lastTaskIdForCell: NotebookIntervalPointerConcurrentMap<Int>,
  crossinline doUpdate: (JupyterExecutionTask, NotebookIntervalPointer, JupyterMessage, Project, Boolean) -> Unit,
) {
  WriteAction.run<Throwable> {
    val project = task.project
    val cellPointer = requireNotNull(task.options.cellPointer) { "Jupyter task without cell couldn't update output" }

    if (task.isValid && project != null) {
      val lastTaskId = lastTaskIdForCell.get(cellPointer)
      val isLastTaskForCell = lastTaskId == taskId
      doUpdate(task, cellPointer, message, project, isLastTaskForCell)
    }
  }
}

/**
 * Acts only when the task asks for clean output. It returns quietly if the project, cell pointer
 * or cell interval is missing, and marks the cleared cell as executing.
 */
internal fun clearOutputIfNecessary(task: JupyterExecutionTask) {
  if (!task.options.cleanOutput) return

  ReadAction.run<Throwable> {
    val project: Project = task.project ?: return@run
    val cellPointer: NotebookIntervalPointer = task.options.cellPointer ?: return@run
    val cellIndex: Int = cellPointer.get()?.ordinal ?: return@run
    clearOutput(project, task.notebookVirtualFile, cellIndex, true)
  }
}

/**
 * True only when the last output has a "data" object whose table type is recognized and whose
 * table can be loaded from the runtime for its execution count. That count is null unless the last
 * output is an execute result. Any missing link returns false.
 */
internal fun hasAsyncOutput(project: Project, task: JupyterExecutionTask, jupyterCell: JupyterCell): Boolean {
  val cell = task.options.cellPointer ?: return false
  val outputs = jupyterCell.outputs?.outputs ?: return false
  val lastOutput = outputs.lastOrNull() ?: return false
  val images = lastOutput.json.get("data") as? ObjectNode ?: return false
  val lastExecuteExecutionCount = (lastOutput as? JupyterExecuteResultOutput)?.executionCount
  val hasOutputInCurrentSession = hasOutputInCurrentSession(project, task.virtualFileForSession, cell)

  val isAsyncStartedTableOutput =
    (getTableDataType(images, hasOutputInCurrentSession) != null) &&
    tryLoadTableDataFromRuntime(lastExecuteExecutionCount, hasOutputInCurrentSession)

  return isAsyncStartedTableOutput
}

class JupyterCellExecutionManager(
  val project: Project,
  private val scope: CoroutineScope
) : Disposable {

  private val messageTracker = MessageTracker()

  /**
   * Each submitted task is eventually passed to executeTask within scope.
   */
  private val taskQueues: JupyterTaskQueues = JupyterTaskQueues(::executeTask, scope)

  /**
   * incrementAndGet makes the first task id 1, and ids only grow, so a later run always has a
   * larger id.
   */
  private val taskCounter: AtomicInteger = AtomicInteger(0)

  /**
   * Newest task id per cell; a reply counts for a cell only if its task id equals this value.
   */
  private val lastTaskIdForCell = NotebookIntervalPointerConcurrentMap<Int>(project.messageBus, this)

  /**
   * Cells that received clear_output with wait=true; the flag is consumed by the next output
   * update for the cell.
   */
  private val shouldClearCellsMap = NotebookIntervalPointerConcurrentMap<Boolean>(project.messageBus, this)

  /**
   * Throws IllegalArgumentException for a task of another project. The submitted notification
   * fires after queueing, only when the task options request it.
   */
  fun submitTask(executionTask: JupyterExecutionTask) {
    require(executionTask.project == project)
    taskQueues.submitTask(executionTask)
    onExecutionSubmitted(executionTask)
  }

  /**
   * The task id is recorded before anything else, so messages from earlier runs of the same cell
   * stop counting at once. Any exception, including a failed retry, reports an internal error on
   * the EDT, calls task.onError and clears the task's queue.
   */
  private suspend fun executeTask(task: JupyterExecutionTask) {
    try {
      val taskId = taskCounter.incrementAndGet()
      task.options.cellPointer?.let { lastTaskIdForCell[it] = taskId }

      val jupyterRuntimeService = JupyterRuntimeService.getInstance(project)

      clearOutputIfNecessary(task)

      try {
        val session = jupyterRuntimeService.getOrCreateSession(task.virtualFileForSession)
        executeViaSession(session, task, taskId)
      }
      catch (e: JupyterKernelTerminatedException) {
        // Only one retry: a second termination goes to the outer catch.
        val recreatedSession = recreateSession(jupyterRuntimeService, task)
        executeViaSession(recreatedSession, task, taskId)
      }
      if (!task.options.ignoreOutput)
        // executionStarted is published only after the code was handed to the session, and never
        // for ignoreOutput tasks.
        project.messageBus.syncPublisher(JupyterCellExecutionListener.TOPIC).executionStarted(task)
    }
    catch (e: Exception) {
      scope.launch(Dispatchers.EDT) {
        onInternalError(task.notebookVirtualFile, project)
      }

      task.onError(e)
      taskQueues.clearQueue(task)
    }
  }

  /**
   * Waits for the old runtime to be cleared before creating a new session, then shows a warning
   * naming the server URI and the product.
   */
  private suspend fun recreateSession(jupyterRuntimeService: JupyterRuntimeService, task: JupyterExecutionTask): JupyterNotebookSession {
    jupyterRuntimeService.clearRuntime(task.notebookVirtualFile.file).await()
    // Recreate session
    val recreatedSession = jupyterRuntimeService.getOrCreateSession(task.virtualFileForSession)
    // Notification about server restart
    Notification("Jupyter",
                        JupyterBundle.message("notification.title.server.restarted"),
                        JupyterBundle.message("notification.content.server.restarted",
                                              recreatedSession.jupyterServer.connectionParameters.location.uri,
                                              ApplicationNamesInfo.getInstance().productName),
                        NotificationType.WARNING).notify(project)
    return recreatedSession
  }

  /**
   * Executes task via given [session].
   */
  private fun executeViaSession(session: JupyterNotebookSession,
                                task: JupyterExecutionTask,
                                taskId: Int) {
    // ignoreOutput tasks get only their own callbacks. Otherwise the order is extension callbacks,
    // then the output and reply callbacks, then the task's callbacks.
    val callbacks =
      if (task.options.ignoreOutput) task.callbacks
      else
        mutableListOf<JupyterExecutionCallback>().apply {
          JupyterCellExecutionCallbackFactory.EP_NAME.extensionList.forEach {
            addIfNotNull(it.create(task))
          }
          addAllIfNotNull(JupyterCellOutputUpdateCallback(task, taskId),
                          JupyterCellOutputExecuteReplyCallback(task, taskId))
          addAll(task.callbacks)
        }

    session.execute(
      task.source,
      { messageId ->
        if (!task.options.ignoreOutput) {
          // The message id is recorded so the matching execute reply can later close this
          // execution in handleExecutionFinished.
          messageTracker.codeMessageExecuted(session.sessionId, messageId)
        }
      },
      callbacks,
      task.options.silent
    )
  }

  /**
   * Sends [message] to kernel to a given [session].
   */
  fun sendMessageToKernel(session: JupyterNotebookSession,
                          message: JupyterMessage,
                          callback: JupyterExecutionCallback?): String {
    // Recorded as a non-code message before sending. An IOException is only logged, and the
    // message id is returned either way.
    messageTracker.nonCodeMessageExecuted(session.sessionId, message.header.messageId)
    try {
      session.sendMessageOnPooledThread(message, callback)
    }
    catch (e: IOException) {
      Logger.getInstance(JupyterNotebookSession::class.java).warn(e)
    }
    return message.header.messageId
  }

  /**
   * Interrupt execution on a session of a given [notebookVirtualFile]
   */
  fun interrupt(notebookVirtualFile: BackedNotebookVirtualFile) {
    // Does nothing when the notebook has no session or the session has no kernel client.
    JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile.file)?.kernelClient?.interrupt()
  }

  /**
   * Applies [action] to the cell of [task] inside a write action, if the task is still valid.
   */
  private fun updateCell(task: JupyterExecutionTask,
                         taskId: Int,
                         message: JupyterMessage,
                         action: (JupyterExecutionTask, NotebookIntervalPointer, JupyterMessage, Project, Boolean) -> Unit) {
    // Throws IllegalArgumentException for a task without a cell, skips invalid tasks or a null
    // project, and tells the action whether this task is still the newest for its cell.
    WriteAction.run<RuntimeException> {
      val project = task.project
      val cellPointer = task.options.cellPointer
      require(cellPointer != null) { "Jupyter task without cell couldn't update output" }
      if (!task.isValid || project == null) return@run
      val isLastTaskForCell = lastTaskIdForCell[cellPointer] == taskId
      action(task, cellPointer, message, project, isLastTaskForCell)
    }
  }

  //TODO: Refactor - make it implements JupyterExecutionCallback itself

  /**
   * A callback with the responsibility to process an IO pub messages during a cell execution.
   */
  inner class JupyterCellOutputUpdateCallback(val task: JupyterExecutionTask, val taskId: Int) : JupyterExecutionCallbackAdapter() {
    /**
     * Volatile because expire may be called from another thread than the EDT code that reads it;
     * once set, deferred updates still in the queue are dropped.
     */
    @Volatile
    var expired = false

    init {
      require(task.options.cellPointer != null) {
        "Jupyter task without cell couldn't update output"
      }
    }

    /**
     * The expired flag is checked when the runnable runs on the EDT, not when it is queued.
     */
    private inline fun defer(crossinline runnable: () -> Unit) {
      invokeLater {
        if (!expired) {
          runnable()
        }
      }
    }

    override val channel: JupyterMessageChannel = JupyterMessageChannel.IOPUB

    /**
     * Output updates and display data both go through updateNotebook, which ignores messages from
     * a task that is no longer the newest for the cell.
     */
    override fun onUpdateOutput(message: JupyterMessage) {
      defer {
        updateCell(task, taskId, message, ::updateNotebook)
      }
    }

    override fun onDisplayData(message: JupyterMessage) {
      defer {
        updateCell(task, taskId, message, ::updateNotebook)
      }
    }

    /**
     * Unlike output updates, clearing ignores whether this task is the newest for the cell.
     */
    override fun onClearOutput(message: JupyterMessage) {
      defer {
        updateCell(task, taskId, message) { cellTask, cellPointer, cellMessage, _, _ ->
          clearOutputs(cellTask, cellPointer, cellMessage)
        }
      }
    }

    /**
     * Runs on the calling thread, not deferred. BUSY starts the cell's progress inlay, IDLE and
     * ERROR finalize the callback, and other states are ignored.
     */
    override fun onStatus(message: JupyterStatusMessage) {
      when (message.executionState) {
        JupyterStatusMessage.JupyterExecutionState.BUSY -> {
          task.options.cellPointer?.let { cellPointer ->
            task.project?.service<JupyterInlayProgressStatusManager>()?.executionStarted(cellPointer,
                                                                                         task.notebookVirtualFile)
          }
        }
        JupyterStatusMessage.JupyterExecutionState.IDLE,
        JupyterStatusMessage.JupyterExecutionState.ERROR -> {
          finalizeCallback()
        }
        else -> {}
      }
    }

    override fun expire() {
      expired = true
    }
  }

  /**
   * A callback with the responsibility to process an Shell pub messages during a cell execution.
   */
  inner class JupyterCellOutputExecuteReplyCallback(val task: JupyterExecutionTask, val taskId: Int) :
    JupyterExecutionCallbackAdapter() {
    init {
      require(task.options.cellPointer != null) {
        "Jupyter task without cell couldn't update output"
      }
    }

    override val channel: JupyterMessageChannel = JupyterMessageChannel.SHELL

    /**
     * The cell is updated inside a write action on the EDT, and finalizeCallback runs afterwards
     * even when the task is invalid or the project is null.
     */
    override fun onExecuteReply(message: JupyterMessage) {
      invokeLater {
        WriteAction.run<RuntimeException> {
          //TODO: Additional check? What if cell was executed between the moment when notebook checked connection and this moment? Would be a bug.
          val project = task.project
          val cellPointer = task.options.cellPointer
          require(cellPointer != null) { "Jupyter task without cell couldn't update output" }
          if (!task.isValid || project == null) return@run
          // A null lookup compares as false, so a cell with no recorded id is never treated as
          // newest.
          val isLastTaskForCell = lastTaskIdForCell[cellPointer]?.equals(taskId) == true
          onExecuteReply(task, cellPointer, message, project, isLastTaskForCell)
        }
        finalizeCallback()
      }
    }
  }

  /**
   * Only the newest task writes outputs. A pending wait-clear is consumed here, so
   * clear_output(wait=true) followed by display_data leaves only the new output. The new outputs
   * are computed from the old ones, editors are notified, and then the result is stored on the
   * cell, which is looked up again by index.
   */
  private fun updateNotebook(task: JupyterExecutionTask, cellPointer: NotebookIntervalPointer, message: JupyterMessage,
                             project: Project,
                             isLastTaskForCell: Boolean) {
    if (!isLastTaskForCell) return
    // The pending flag is removed even if the cell's interval is gone.
    val clearRequested = shouldClearCellsMap.remove(cellPointer) == true
    val interval = cellPointer.get() ?: return
    val cellIndex = interval.ordinal
    val cell = getNotebook(task.notebookVirtualFile).cells[cellIndex] as JupyterCell
    if (clearRequested) {
      cell.outputs = null
      cell.executionStartTime = null
    }
    val updatedOutput = JupyterOutputsBase.update(cell.outputs, message)

    JupyterRuntimeService.getInstance(project)
      .getSession(task.virtualFileForSession.file)
      ?.let { session ->
        project.service<JupyterInlayProgressStatusManager>().outputAdded(cellPointer, session)
      }

    for (it in getAllEditorsByJupyterVirtualFile(project, task.notebookVirtualFile))
      it.notifyOutputChange(cellPointer)
    (getNotebook(task.notebookVirtualFile).cells[cellIndex] as JupyterCell).outputs = updatedOutput

    updateAsyncOutputState(task, cellPointer, message, project)
  }

  /**
   * wait=false clears the cell at once; wait=true only marks the cell so updateNotebook clears it
   * when the next output arrives.
   */
  private fun clearOutputs(task: JupyterExecutionTask, cellPointer: NotebookIntervalPointer, message: JupyterMessage) {
    //TODO: Refactor - move this to more concrete classes responsible on performing certain actions if it's possible
    val interval = cellPointer.get() ?: return
    val cellIndex = interval.ordinal
    val wait = JupyterClearOutputMessage(message).wait
    if (!wait) {
      val cell = getNotebook(task.notebookVirtualFile).cells[cellIndex] as JupyterCell
      cell.outputs = null
      cell.executionStartTime = null
    }
    else {
      shouldClearCellsMap[cellPointer] = true
    }
  }

  /**
   * For the newest task it sets the execution count, which is null when aborted, ends executing,
   * and shows introspection info if present. It stops when the reply lacks a parent header or
   * session. Async registration and editor updates also apply only to the newest task, but the
   * tracker checks every reply's parent message id, and executionFinished is published when it
   * reports completion.
   */
  private fun onExecuteReply(task: JupyterExecutionTask,
                             cellPointer: NotebookIntervalPointer,
                             message: JupyterMessage,
                             project: Project,
                             isLastTaskForCell: Boolean) {
    val status = message.status
    val interval = cellPointer.get()
    val cellIndex = interval?.ordinal
    val cell: JupyterCell? = cellIndex?.let { getNotebook(task.notebookVirtualFile).cells[it] as JupyterCell }
    if (isLastTaskForCell) {
      cell?.executionCount = if (status != JupyterExecutionStatus.ABORTED) message.executionCount else null
      cell?.executing = false

      if (status != JupyterExecutionStatus.ABORTED) {
        val introspectionInfo = message.introspectionInfo
        if (!introspectionInfo.isNullOrEmpty()) {
          JupyterVarsToolWindowManager.getInstance(project).showIntrospectionInfo(introspectionInfo)
        }
      }
    }
    val parentHeader = message.parentHeader ?: return
    val sessionId = parentHeader.session ?: return
    if (isLastTaskForCell) {
      if (cell != null && hasAsyncOutput(project, task, cell)) {
        messageTracker.asyncOutputArrived(sessionId, cellPointer)
      }
      for (it in getAllEditorsByJupyterVirtualFile(project, task.notebookVirtualFile)) {
        if (it.project != null) {
          it.project?.service<JupyterInlayProgressStatusManager>()?.executionStopped(cellPointer, it,
                                                                                 status)
        }
        it.notifyOutputChange(cellPointer)
      }
    }
    message.parentHeader?.messageId?.let { parentMessageId ->
      if (messageTracker.handleExecutionFinished(sessionId, parentMessageId, project, task.notebookVirtualFile)) {
        cellExecutionFinished(task.notebookVirtualFile)
      }
    }
  }

  /**
   * Records async table output for the cell and lets the tracker process the parent message id;
   * unlike onExecuteReply, it does not publish executionFinished.
   */
  private fun updateAsyncOutputState(task: JupyterExecutionTask,
                                     cellPointer: NotebookIntervalPointer,
                                     message: JupyterMessage, project: Project) {
    val interval = cellPointer.get()
    val cellIndex = interval?.ordinal
    val cell = cellIndex?.let { getNotebook(task.notebookVirtualFile).cells[it] as JupyterCell }
    val parentHeader = message.parentHeader ?: return
    val sessionId = parentHeader.session ?: return
    if (cell != null && hasAsyncOutput(project, task, cell)) {
      messageTracker.asyncOutputArrived(sessionId, cellPointer)
    }
    message.parentHeader?.messageId?.let { parentMessageId ->
      messageTracker.handleExecutionFinished(sessionId, parentMessageId, project, task.notebookVirtualFile)
    }
  }

  /**
   * Must be called on the EDT, and returns if the notebook has no session. A null cell pointer
   * skips marking the output loaded but still asks the tracker, with no message id, whether the
   * execution has finished.
   */
  fun notifyAsyncOutputLoaded(cellPointer: NotebookIntervalPointer?, notebookVirtualFile: BackedNotebookVirtualFile) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    val sessionId = JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile.file)?.sessionId ?: return
    if (cellPointer != null) {
      messageTracker.asyncOutputLoaded(sessionId, cellPointer)
    }
    if (messageTracker.handleExecutionFinished(sessionId, null, project, notebookVirtualFile)) {
      cellExecutionFinished(notebookVirtualFile)
    }
  }

  /**
   * False when the caller is not the newest task for the cell or the notebook has no session;
   * otherwise the tracker decides.
   */
  fun shouldRequestNewAsyncComponent(cellPointer: NotebookIntervalPointer, notebookVirtualFile: BackedNotebookVirtualFile, isLastForCell: Boolean): Boolean {
    if (!isLastForCell) return false
    val session = JupyterRuntimeService.getInstance(project).getSession(notebookVirtualFile.file)
    val sessionId = session?.sessionId ?: return false
    return messageTracker.shouldRequestNewAsyncComponent(sessionId, cellPointer)
  }

  /**
   * Finish events are not published while the notebook runs under the debugger.
   */
  internal fun cellExecutionFinished(notebookFile: BackedNotebookVirtualFile) {
    if (!isUnderDebugger(project, notebookFile)) {
      project.messageBus.syncPublisher(JupyterCellExecutionListener.TOPIC).executionFinished(notebookFile)
    }
  }

  /**
   * Drops queued tasks and tracked messages when the project service is disposed.
   */
  override fun dispose() {
    taskQueues.clearAll()
    messageTracker.clear()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterCellExecutionManager {
      return project.getService(JupyterCellExecutionManager::class.java)
    }

    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())

    /**
     * The cell's backed file is looked up inside a read action; null when the cell belongs to no
     * backed notebook.
     */
    fun JupyterPsiCell.getJupyterBackedVirtualFile(): BackedNotebookVirtualFile? {
      return runReadAction { jupyterBackedFileForCell(this) }
    }

    /**
     * Throws a RuntimeException with a localized message when the cell belongs to no backed
     * notebook.
     */
    fun JupyterPsiCell.getJupyterBackedVirtualFileOrThrow(): BackedNotebookVirtualFile {
      return getJupyterBackedVirtualFile() ?: throw RuntimeException(
        JupyterBundle.message("jupyter.cell.doesnt.belong.warning"))
    }

    /**
     * Removes only one leading slash, so "/notebooks/a.ipynb" becomes "notebooks/a.ipynb".
     */
    fun getSessionPath(notebookVirtualFile: BackedNotebookVirtualFile): String {
      return notebookVirtualFile.file.path.removePrefix("/")
    }

    /**
     * Does nothing unless the task asks to be notified and has both a project and a cell.
     * Otherwise it marks the cell as submitted and redraws it in every editor of the notebook.
     */
    private fun onExecutionSubmitted(task: JupyterExecutionTask) {
      if (!task.options.shouldNotifyWhenSubmitted) return
      val project = task.project ?: return
      val cellPointer = task.options.cellPointer ?: return
      project.service<JupyterInlayProgressStatusManager>().executionSubmitted(cellPointer)
      // TODO Extract?
      for (it in getAllEditorsByJupyterVirtualFile(project, task.notebookVirtualFile))
        it.notifyOutputChange(cellPointer)
    }

    /**
     * Returns if the project is disposed or no editor shows the notebook. The first editor clears
     * progress status for every cell, and every editor then redraws each code cell.
     */
    private fun onInternalError(notebookVirtualFile: BackedNotebookVirtualFile, project: Project) {
      if (project.isDisposed) return
      // TODO Extract?
      val allEditorsForNotebook = getAllEditorsByJupyterVirtualFile(project, notebookVirtualFile)
      val editorForNotification = allEditorsForNotebook.firstOrNull() ?: return
      project.service<JupyterInlayProgressStatusManager>().clearStatusForEachCell(editorForNotification)
      val allCells = editorForNotification.getAllIntervalPointers()
      allEditorsForNotebook.forEach { editor ->
        allCells.forEach { cell ->
          if (cell.get()?.type == NotebookCellLines.CellType.CODE) {
            editor.notifyOutputChange(cell)
          }
        }
      }
    }
  }
}
