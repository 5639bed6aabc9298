/*
 * A project service that runs notebook cell code on a Jupyter kernel and writes the kernel's
 * replies back into the notebook's cells. The public `executeCode` queues a task for the cell's
 * file and submits it to that file's single-thread executor, so code from one notebook runs
 * strictly in order. The private `executeCode` then gets or creates a session, clears the cell,
 * and sends the code with a callback from `createCellExecutionCallback`. That callback moves each
 * reply onto the UI thread inside a write action and updates the cell through `updateCell`.
 * Execute replies set the execution count, and together with `MessageTracker` they decide when
 * execution-finished listeners are told.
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
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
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
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputs
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.getIntrospectionInfo
import org.jetbrains.plugins.notebooks.jupyter.nbformat.outputs
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsToolWindowManager
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JupyterCellExecutionManager(val project: Project) : Disposable {

    private val messageTracker = MessageTracker()

    /**
     * Keeps the message id of each cell's latest tracked run. When a new id replaces an old one,
     * the session stops listening for the old reply, so re-running a busy cell routes only the
     * newest reply to it.
     */
    private val psiCellToMessageId = ConcurrentHashMap<JupyterPsiCell, String>()

    /**
     * Listeners are notified in registration order, and the variables tool window manager is
     * always registered first by `init`.
     */
    private val cellExecutionListeners = mutableListOf<JupyterCellExecutionListener>()

    /**
     * Holds one task queue and one executor per notebook file, created on first use; pairs leave
     * the map only when `dispose` clears it.
     */
    private val tasksToExecute = ConcurrentHashMap<NotebookVirtualFile, TasksExecutorPair>()

    /**
     * Guards the creation of a pair together with the enqueue and submit, so queue order always
     * matches submission order; it also guards clearing a queue after a failure.
     */
    private val tasksLock: Any = Any()

    init {
        addCellExecutionListener(JupyterVarsToolWindowManager.getInstance(project))
    }

    /**
     * Runs the cell's own text with output tracked and old outputs cleared. The customizer is told
     * execution started as soon as the task is queued, before the kernel has received anything.
     */
    fun execute(
      psiCell: JupyterPsiCell,
      onError: (Exception) -> Unit = {}
    ) {
        val source = psiCell.source
        executeCode(source.text, psiCell, false, true, onError, null, false)
        JupyterCustomizer.getInstance().onExecutionStarted(psiCell)
    }

    /**
     *  This function is used to execute Jupyter code.
     *
     *  @param ignoreOutput whether to ignore the output from this execution.
     *
     *  @param onError the function executed if obtaining a session fails for some reason.
     *  this function is not executed if executing code was successful
     *  (no code to check result asynchronously is provided, it looks like fire && forget).
     */
    fun executeCode(
        code: String?,
        psiCell: JupyterPsiCell,
        ignoreOutput: Boolean = false,
        cleanOutput: Boolean = true,
        onError: (Exception) -> Unit = {},
        callback: JupyterCellExecutionCallback? = null,
        silent: Boolean
    ) {
        // When `code` is null the cell text is read now, at enqueue time, not when the task runs.
        val source = code ?: psiCell.source.text
        val virtualFile: NotebookVirtualFile = psiCell.getJupyterVirtualFile()
        synchronized(tasksLock) {
            val (tasks, executor) = tasksToExecute.computeIfAbsent(virtualFile) {
                TasksExecutorPair(ConcurrentLinkedQueue(), Executors.newSingleThreadExecutor())
            }
            tasks.add(
                ExecutionTask(
                    virtualFile,
                    source,
                    psiCell,
                    ignoreOutput,
                    cleanOutput,
                    onError,
                    callback,
                    silent
                )
            )
            // Each runnable takes whatever task is at the head of the queue. After a failure,
            // `clearTasks` empties the queue, and the pending runnables then find it empty and do
            // nothing. For example, with three tasks queued, a failure in the first leaves the
            // other two runnables idle.
            executor.submit {
                if (tasks.isNotEmpty()) {
                    val (virtFile, src, cell, ignore, cleanOut, errorFunc, callb, s) = tasks.remove()
                    executeCode(virtFile, src, cell, ignore, cleanOut, errorFunc, callb, s)
                }
            }
        }
    }

    /**
     * Runs on the file's single-thread executor, never on the queuing caller's thread.
     */
    private fun executeCode(
        virtualFile: NotebookVirtualFile,
        source: String,
        psiCell: JupyterPsiCell,
        ignoreOutput: Boolean,
        cleanOutput: Boolean,
        onError: (Exception) -> Unit,
        callback: JupyterCellExecutionCallback?,
        silent: Boolean
    ) {
        try {
            val notebookSession = JupyterRuntimeService.getInstance(project).
                    getOrCreateSession(virtualFile)

            // Resets the count and outputs and marks the cell as executing before the code is
            // sent, so replies never land on stale outputs.
            ReadAction.run<RuntimeException> {
                if (cleanOutput) {
                    psiCell.cleanOutput()
                }
            }
            // The lambda receives the id of the sent request. With `ignoreOutput` the id is
            // neither tracked nor mapped to the cell.
            notebookSession.execute(source, { messageId ->
                if (!ignoreOutput) {
                    messageTracker.codeMessageExecuted(notebookSession.sessionId, messageId)
                    // If the cell already had a tracked message, the session stops listening for
                    // that earlier reply.
                    val s = psiCellToMessageId.put(psiCell, messageId)
                    if (s != null) {
                        notebookSession.stopListeningMessageReply(s)
                    }
                }
            },
               if (!ignoreOutput)  JupyterCellExecutionCallback.join(
                    listOfNotNull(this.createCellExecutionCallback(psiCell), callback)
                ) else JupyterCellExecutionCallback.join(
                    listOfNotNull(JupyterCellExecutionCallbackAdapter.EMPTY, callback)
                )
                ,
                silent
            )

            // Start listeners fire only after `execute` returns without throwing, and only for
            // tracked runs.
            if (!ignoreOutput) {
                cellExecutionStarted(psiCell)
            }
        }
        catch (e: Exception) {
            // On any failure the customizer is notified on the UI thread, `onError` runs on the
            // executor thread, and every task still queued for this file is dropped.
            ApplicationManager.getApplication().invokeLater {
                JupyterCustomizer.getInstance().onInternalError(virtualFile, project)
            }
            onError(e)
            synchronized(tasksLock) {
                tasksToExecute[virtualFile]?.clearTasks()
            }
        }
    }

    /**
     * Every handler bound to `psiCell` that touches the cell defers its work with
     * `invokeLaterWriteAction`, except the input request, which uses a plain `invokeLater`.
     */
    fun createCellExecutionCallback(psiCell: JupyterPsiCell) : JupyterCellExecutionCallback {
        return object : JupyterCellExecutionCallback {

            override fun onStatus(message: JupyterStatusMessage) {
                invokeLaterWriteAction {
                    onStatus(psiCell, message)
                }
            }

            override fun onExecuteInput(message: JupyterMessage) {
                // Not handled
            }

            override fun onUpdateOutput(message: JupyterMessage) {
                invokeLaterWriteAction {
                    updateCell(psiCell, message, ::updateOutputs)
                }
            }

            override fun onExecuteReply(message: JupyterMessage) {
                invokeLaterWriteAction {
                    updateCell(psiCell, message) { notebookVirtualFile, cellIndex, msg, project ->
                        onExecuteReply(notebookVirtualFile, cellIndex, msg, project, psiCell)
                    }
                }
            }

            override fun onDisplayData(message: JupyterMessage) {
                invokeLaterWriteAction {
                    updateCell(psiCell, message, ::onDisplayData)
                }
            }

            override fun onClearOutput(message: JupyterMessage) {
                invokeLaterWriteAction {
                    updateCell(psiCell, message) { notebookVirtualFile, cellIndex, msg, _ ->
                        clearOutputs(notebookVirtualFile, cellIndex, msg)
                    }
                }
            }

            override fun onInputRequest(message: JupyterInputRequestMessage) {
                // We open a modal input dialog, so it should be on EDT
                ApplicationManager.getApplication().invokeLater {
                    onInputRequest(psiCell, message)
                }
            }

            override fun onInspectReply(message: JupyterMessage) {
                LOG.warn("Not implemented: inspect_reply message received")
            }

            override fun onCompleteReply(message: JupyterMessage) {
                // Not handled
            }

        }
    }

    fun sendMessageToKernel(
        session: JupyterNotebookSession,
        message: JupyterMessage,
        callback: JupyterCellExecutionCallback?
    ): String? {
        // The id is recorded as a non-code message before sending. If sending throws
        // `IOException`, the error is only logged and the id is still returned.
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
     * Does nothing when the file has no session or the session has no kernel client.
     */
    fun interrupt(psiCell: JupyterPsiCell) {
        JupyterRuntimeService.getInstance(project)
            .getSession(psiCell.getJupyterVirtualFile())
            ?.let { it.kernelClient }
            ?.interrupt()
    }

    /**
     * The cell's index is looked up when the reply is applied, not when the code was sent.
     */
    private fun updateCell(
        psiCell: JupyterPsiCell,
        message: JupyterMessage,
        doUpdate: (NotebookVirtualFile, Int, JupyterMessage, Project) -> Unit
    ) {
        WriteAction.run<RuntimeException> {
            val virtualFile = psiCell.containingFile.virtualFile as NotebookVirtualFile
            val cellIndex: Int = psiCell.getCellIndex()
            doUpdate(virtualFile, cellIndex, message, psiCell.project)
        }
    }

    /**
     * Only logs the state, and only when a session exists.
     */
    private fun onStatus(psiCell: JupyterPsiCell, statusMessage: JupyterStatusMessage) {
        val session = JupyterRuntimeService.getInstance(project).
            getSession(psiCell.getJupyterVirtualFile())
        if (session != null) {
            LOG.debug("Execution State: ${statusMessage.executionState}")
        }
    }

    /**
     * Holds the indices of cells whose `clear_output` arrived with wait set. It is read and
     * changed only inside the write actions started by the callback handlers.
     */
    private val cellsToClear = LinkedHashSet<Int>()

    /**
     * Stream and other output updates and display data both go through `updateNotebook` in the
     * same way.
     */
    private fun updateOutputs(
        notebookVirtualFile: NotebookVirtualFile,
        cellIndex: Int,
        message: JupyterMessage,
        project: Project
    ) {
        updateNotebook(notebookVirtualFile, cellIndex, message, project)
    }

    private fun onDisplayData(
        notebookVirtualFile: NotebookVirtualFile,
        cellIndex: Int,
        message: JupyterMessage,
        project: Project
    ) {
        updateNotebook(notebookVirtualFile, cellIndex, message, project)
    }

    private fun updateNotebook(
        notebookVirtualFile: NotebookVirtualFile,
        cellIndex: Int,
        message: JupyterMessage,
        project: Project
    ): JupyterOutputs {
        val nbCell = notebookVirtualFile.notebook.cells[cellIndex] as JupyterCell
        // A pending wait-clear for this index is honoured here. For example, after a wait
        // `clear_output` for cell 2, the next output for cell 2 starts from null, so only the new
        // output remains.
        if (cellsToClear.contains(cellIndex)) {
            cellsToClear.remove(cellIndex)
            nbCell.outputs = null
        }
        // The customizer is notified before the new outputs are assigned to the cell.
        val outputs = JupyterOutputsBase.update(nbCell.outputs, message)
        JupyterCustomizer.getInstance().onOutputUpdate(notebookVirtualFile, project, cellIndex)
        (notebookVirtualFile.notebook.cells[cellIndex] as JupyterCell).outputs =
            outputs
        return outputs
    }


    private fun clearOutputs(notebookVirtualFile: NotebookVirtualFile, cellIndex: Int, message: JupyterMessage) {
        // Without wait, outputs are cleared at once; with wait, clearing is deferred until the
        // next output for that index.
        if (!JupyterClearOutputMessage(message).wait) {
            (notebookVirtualFile.notebook.cells[cellIndex] as JupyterCell).outputs = null
        } else {
            cellsToClear.add(cellIndex)
        }
    }

    private fun onExecuteReply(
        notebookVirtualFile: NotebookVirtualFile,
        cellIndex: Int,
        message: JupyterMessage,
        project: Project,
        psiCell: JupyterPsiCell,
    ) {
        // The status parsed from the reply decides whether the count is kept.
        val executionStatus = getExecutionStatus(message)
        (notebookVirtualFile.notebook.cells[cellIndex] as JupyterCell).run {
            // For a non-aborted run the count comes from the reply, which may be null, and
            // non-empty introspection info is shown. An aborted run only resets the count and the
            // executing flag.
            if (executionStatus != JupyterExecutionStatus.ABORTED) {
                executionCount = getExecutionCount(message)
                isExecuting = false
                getIntrospectionInfo(message)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        JupyterVarsToolWindowManager.getInstance(project)
                            .showIntrospectionInfo(it)
                    }
            } else {
                executionCount = null
                isExecuting = false
            }
        }
        JupyterCustomizer.getInstance().onExecutionFinished(
            notebookVirtualFile, project, cellIndex, executionStatus
        )
        // A reply without a parent session or parent message id still updates the cell, but it
        // stops here, so finished listeners are not called.
        val sessionId = message.parentHeader?.session ?: return
        // Tells the tracker that async output has arrived when the customizer sees it in the
        // cell's current outputs.
        if (JupyterCustomizer.getInstance().hasAsyncOutput(
                psiCell,
                (notebookVirtualFile.notebook.cells[cellIndex] as JupyterCell).outputs
            )
        ) {
            messageTracker.asyncOutputArrived(sessionId)
        }
        val messageId = message.parentHeader?.messageId ?: return
        // Finished listeners fire only when the tracker reports that the run is really over.
        if (messageTracker.handleExecutionFinished(sessionId, messageId)) {
            cellExecutionFinished(psiCell)
        }
    }

    /**
     * Must be called on the UI thread. It passes a null message id, so the tracker decides
     * completion from the session's state alone.
     */
    fun notifyAsyncOutputLoaded(psiCell: JupyterPsiCell) {
        ApplicationManager.getApplication().assertIsDispatchThread()
        val notebookFile = psiCell.containingFile.virtualFile as NotebookVirtualFile
        val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile)
        val sessionId = session?.sessionId ?: return
        messageTracker.asyncOutputLoaded(sessionId)
        if (messageTracker.handleExecutionFinished(sessionId, null)) {
            cellExecutionFinished(psiCell)
        }
    }

    private fun getExecutionStatus(message: JupyterMessage) : JupyterExecutionStatus {
        // The text is upper-cased and matched against enum names, so "ok" becomes OK; text
        // matching no name makes `valueOf` throw `IllegalArgumentException`.
        val s = message.messageContent["status"].asText()
        return JupyterExecutionStatus.valueOf(s.toUpperCase())
    }

    private fun getExecutionCount(message: JupyterMessage): Int? {
        // A missing field gives null.
        return message.messageContent["execution_count"]?.asInt()
    }

    /**
     * Runs on the UI thread because the dialog is modal. A cancelled dialog yields an empty
     * string, which is still sent as the reply.
     */
    private fun onInputRequest(psiCell: JupyterPsiCell, message: JupyterInputRequestMessage) {
        val prompt = message.prompt ?: JupyterBundle.message("jupyter.enter.value")
        val value: String = if (message.isPassword) {
            Messages.showPasswordDialog(project, prompt, JupyterBundle.message("jupyter.input.request.dialog"), null).orEmpty()
        }
        else {
            Messages.showInputDialog(project, prompt, JupyterBundle.message("jupyter.input.request.dialog"), null).orEmpty()
        }
        // The reply reuses the request's session id, and replies to it are routed back to the same
        // cell.
        val session = message.header.session
        if(session != null){
            val inputReplyMessage = JupyterInputReplyMessageBuilder(value, session).build()
            JupyterRuntimeService.getInstance(project).getOrCreateSession(psiCell.getJupyterVirtualFile())
                .sendMessage(inputReplyMessage, createCellExecutionCallback(psiCell))

        } else {
            LOG.error("Session id is not defined")
        }
    }


    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    fun addCellExecutionListener(listener: JupyterCellExecutionListener) {
        cellExecutionListeners.add(listener)
    }

    fun removeCellExecutionListener(listener: JupyterCellExecutionListener) {
        cellExecutionListeners.remove(listener)
    }

    private fun cellExecutionStarted(cell: JupyterPsiCell) {
        cellExecutionListeners.forEach { it.executionStarted(cell) }
    }

    internal fun cellExecutionFinished(cell: JupyterPsiCell) {
        // Finished notifications are skipped while the cell is under the debugger, but start
        // notifications are not.
        if (!isUnderDebugger(project, cell)) {
            cellExecutionListeners.forEach { it.executionFinished(cell) }
        }
    }

    /**
     * Empties the maps, the listener list and the tracker.
     */
    override fun dispose() {
        psiCellToMessageId.clear()
        cellExecutionListeners.clear()
        tasksToExecute.clear()
        messageTracker.clear()
    }

    /**
     * Pairs a notebook's pending tasks with the single-thread executor that drains them.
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
     * A snapshot of the arguments given to the public `executeCode`, read back by destructuring in
     * the same order.
     */
    private data class ExecutionTask(
        val virtualFile: NotebookVirtualFile,
        val source: String,
        val psiCell: JupyterPsiCell,
        val ignoreOutput: Boolean,
        val cleanOutput: Boolean,
        val onError: (Exception) -> Unit,
        val callback: JupyterCellExecutionCallback?,
        val silent: Boolean
    )

    companion object {

        val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

        @JvmStatic
        fun getInstance(project: Project): JupyterCellExecutionManager =
          ServiceManager.getService(project, JupyterCellExecutionManager::class.java)

        /**
         * Strips at most one leading slash, so "/a/b.ipynb" becomes "a/b.ipynb".
         */
        fun getSessionPath(psiCell: JupyterPsiCell): String {
            val file = (psiCell.containingFile.virtualFile as NotebookVirtualFile)
            return file.path.removePrefix("/")
        }

        fun getSessionPath(virtualFile: NotebookVirtualFile): String {
            return virtualFile.path.removePrefix("/")
        }

        /**
         * Throws `ClassCastException` when the cell's file is not a `NotebookVirtualFile`.
         */
        fun JupyterPsiCell.getJupyterVirtualFile(): NotebookVirtualFile {
            return containingFile.virtualFile as NotebookVirtualFile
        }

    }

}

/**
 * Posts the work to the UI thread and runs it there inside a write action.
 */
internal fun invokeLaterWriteAction(runnable: () -> Unit) {
  with(ApplicationManager.getApplication()) {
    invokeLater {
      WriteAction.run<Throwable>(runnable)
    }
  }
}

/**
 * Changes the cell model, so it is called from within a read or write action. It clears the count
 * and outputs and marks the cell as executing, then tells the customizer.
 */
internal fun JupyterPsiCell.cleanOutput() {
  val file = containingFile.virtualFile as NotebookVirtualFile
  val notebook = file.notebook
  notebook.cells[getCellIndex()].apply {
    executionCount = null
    outputs = null
    isExecuting = true
  }

  JupyterCustomizer.getInstance().onOutputCleared(file, project, getCellIndex())
}
