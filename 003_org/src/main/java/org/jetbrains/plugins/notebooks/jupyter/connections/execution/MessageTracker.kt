/*
 * Tracks, for each session id, which code and non-code message ids are still outstanding and the
 * async output state of each cell, and from these decides when a session's execution has finished.
 * Messages are registered as they are sent, and handleExecutionFinished removes each one as it
 * completes. Once no messages remain, cells still showing a default preview are asked to load
 * their async output, and asyncOutputLoaded counts the answers until every cell is loaded. All
 * public methods synchronize on the tracker, because the three maps are shared mutable state.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.getAllEditorsByJupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.notifyOutputChange
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer

/**
 * This class tracks message ids of messages sent to connection.
 *
 * There are separate methods for code messages and non code messages. It also tracks the state of
 * async outputs of cells for each session.
 */
class MessageTracker {
  @Synchronized
  fun codeMessageExecuted(sessionId: String, messageId: String) {
    // Registering an id as code takes it out of the session's non-code set, and
    // nonCodeMessageExecuted does the reverse, so an id sits in at most one of a session's two
    // sets.
    sessionIdToNonCodeMessages[sessionId]?.remove(messageId)
    sessionIdToCodeMessages.computeIfAbsent(sessionId) { mutableSetOf() }.add(messageId)
  }

  @Synchronized
  fun nonCodeMessageExecuted(sessionId: String, messageId: String) {
    sessionIdToCodeMessages[sessionId]?.remove(messageId)
    sessionIdToNonCodeMessages.computeIfAbsent(sessionId) { mutableSetOf() }.add(messageId)
  }

  @Synchronized
  fun asyncOutputArrived(sessionId: String, cellPointer: NotebookIntervalPointer) {
    val list = asyncOutputs[sessionId] ?: mutableListOf()
    // Any earlier state for this cell is dropped and a fresh DEFAULT_PREVIEW state with counter 0
    // is appended at the end of the list, so a repeated arrival resets a cell that had already
    // loaded.
    asyncOutputs[sessionId] = list.filterNot { it.cell == cellPointer }.toMutableList().also { it.add(AsyncOutputState(cellPointer)) }
  }

  private val sessionIdToCodeMessages: MutableMap<String, MutableSet<String>> = mutableMapOf()
  private val sessionIdToNonCodeMessages: MutableMap<String, MutableSet<String>> = mutableMapOf()
  private val asyncOutputs: MutableMap<String, MutableList<AsyncOutputState>> = mutableMapOf()

  private data class AsyncOutputState(val cell: NotebookIntervalPointer,
                                      val status: AsyncOutputStatus = AsyncOutputStatus.DEFAULT_PREVIEW,
                                      var waitingForResult: Int = 0)

  enum class AsyncOutputStatus {
    DEFAULT_PREVIEW,
    WAITING_FOR_ASYNC_RESULT,
    ASYNC_LOADED,
  }

  /**
   * Each DEFAULT_PREVIEW state becomes WAITING_FOR_ASYNC_RESULT, and its counter grows by the
   * number of open editors for the notebook. Each of those editors is then notified about the
   * cell. With two editors and counter 0, the counter becomes 2.
   */
  private fun requestAsyncOutput(sessionId: String, project: Project, notebookVirtualFile: VirtualFile) {
    val list = asyncOutputs[sessionId] ?: return
    val iterator = list.listIterator()
    while (iterator.hasNext()) {
      val state = iterator.next()
      if (state.status == AsyncOutputStatus.DEFAULT_PREVIEW) {
        val editors = getAllEditorsByJupyterVirtualFile(project, notebookVirtualFile)
        // The iterator replaces the state in place because status is a val and cannot be changed
        // on the existing object.
        iterator.set(AsyncOutputState(state.cell, AsyncOutputStatus.WAITING_FOR_ASYNC_RESULT, state.waitingForResult + editors.size))
        editors.forEach { it.notifyOutputChange(state.cell) }
      }
    }
  }

  @Synchronized
  fun shouldRequestNewAsyncComponent(sessionId: String, cellPointer: NotebookIntervalPointer) : Boolean {
    val list = asyncOutputs[sessionId] ?: return false
    val state = list.find { it.cell == cellPointer } ?: return false
    // A component is requested only after requestAsyncOutput has moved the cell out of
    // DEFAULT_PREVIEW.
    return when (state.status) {
      AsyncOutputStatus.DEFAULT_PREVIEW -> false
      AsyncOutputStatus.WAITING_FOR_ASYNC_RESULT -> true
      AsyncOutputStatus.ASYNC_LOADED -> true
    }
  }

  @Synchronized
  fun asyncOutputLoaded(sessionId: String, cellPointer: NotebookIntervalPointer) {
    val list = asyncOutputs[sessionId] ?: return
    val state = list.find { it.cell == cellPointer } ?: return
    // Only waiting states are counted down. A counter of 2 stays WAITING with 1 after the first
    // load and becomes ASYNC_LOADED with 0 after the second. The rebuilt state moves to the end of
    // the list.
    when (state.status) {
      AsyncOutputStatus.WAITING_FOR_ASYNC_RESULT -> {
        val list1 = asyncOutputs[sessionId]?.filterNot { it.cell == cellPointer }?.toMutableList() ?: return
        if (state.waitingForResult == 1)
          list1.add(AsyncOutputState(state.cell, AsyncOutputStatus.ASYNC_LOADED, 0))
        else
          list1.add(AsyncOutputState(state.cell, state.status, state.waitingForResult - 1))
        asyncOutputs[sessionId] = list1
      }
      else -> {
      }
    }
  }

  /**
   * Returns true when the session has no pending messages and no pending async outputs.
   */
  @Synchronized
  fun handleExecutionFinished(sessionId: String, messageId: String?, project: Project, notebookVirtualFile: VirtualFile): Boolean {
    val commMessages = sessionIdToNonCodeMessages[sessionId]
    // A finished non-code message alone never ends execution. Its set is removed once it is empty.
    if (commMessages?.remove(messageId) == true) {
      if (commMessages.isEmpty())
        sessionIdToNonCodeMessages.remove(sessionId)
      return false
    }
    // While other code messages are pending, execution is not finished. Otherwise the session's
    // code entry is dropped, even if it never existed.
    val executedMessages = sessionIdToCodeMessages[sessionId]?.also { it.remove(messageId) }
    if (executedMessages != null && executedMessages.isNotEmpty()) {
      return false
    }
    else {
      sessionIdToCodeMessages.remove(sessionId)
    }
    val list = asyncOutputs[sessionId] ?: return true
    // States are checked in list order and the loop stops at the first one that is not loaded.
    // Async requests are therefore sent only if a DEFAULT_PREVIEW state comes before any waiting
    // one.
    for (state in list) {
      when(state.status) {
        AsyncOutputStatus.DEFAULT_PREVIEW -> return false.also { requestAsyncOutput(sessionId, project, notebookVirtualFile) }
        AsyncOutputStatus.WAITING_FOR_ASYNC_RESULT -> return false
        AsyncOutputStatus.ASYNC_LOADED -> {}
      }
    }
    return true
  }

  @Synchronized
  fun clear() {
    sessionIdToCodeMessages.clear()
    sessionIdToNonCodeMessages.clear()
    asyncOutputs.clear()
  }
}
