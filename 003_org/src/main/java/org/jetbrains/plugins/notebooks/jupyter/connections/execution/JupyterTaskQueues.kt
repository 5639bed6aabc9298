/*
 * Runs execution tasks one at a time per notebook file, keeping one unlimited channel per file
 * that a coroutine in a child scope drains in order. submitTask finds or atomically creates the
 * file's channel, starts a consumer only when this call created it, then sends the task.
 * clearQueue removes and closes one file's channel, while clearAll cancels every consumer and
 * drops all channels.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.util.childScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile

/**
 * Keeps one queue per notebook file so that its cell executions run one after another, in submission order.
 */
internal class JupyterTaskQueues(private val executeTask: suspend (task: JupyterExecutionTask) -> Unit, scope: CoroutineScope) {
  private val queues = ConcurrentHashMap<BackedNotebookVirtualFile, SendChannel<JupyterExecutionTask>>()
  private val childScope = scope.childScope(CoroutineName(toString()))

  fun submitTask(executionTask: JupyterExecutionTask) {
    // Set only when computeIfAbsent ran the lambda on this call, so concurrent submits for one
    // file launch exactly one consumer.
    var channelCreatedHere: Channel<JupyterExecutionTask>? = null

    val actualChannel = queues.computeIfAbsent(BackedNotebookVirtualFile(executionTask.notebookVirtualFile)) {
      Channel<JupyterExecutionTask>(capacity = Channel.UNLIMITED).also { channelCreatedHere = it }
    }

    if (actualChannel === channelCreatedHere) {
      childScope.launch(CoroutineName("Jupyter executor for ${executionTask.notebookVirtualFile.name}")) {
        // The loop ends after the channel is closed and its buffered tasks are drained, or when
        // the child scope is cancelled.
        for (task in actualChannel as Channel<JupyterExecutionTask>) {
          executeTask(task)
        }
      }
    }

    // With unlimited capacity, send never waits for space, so this blocks only until the task is
    // buffered.
    runBlocking {
      actualChannel.send(executionTask)
    }
  }

  fun clearQueue(task: JupyterExecutionTask) {
    // Closing lets the old consumer finish already buffered tasks, and the next submit for this
    // file starts a fresh channel and consumer.
    val channel = queues.remove(BackedNotebookVirtualFile(task.notebookVirtualFile))
    channel?.close()
  }

  fun clearAll() {
    childScope.cancel()
    queues.clear()
  }
}
