/*
 * Receives Jupyter messages for a cell execution, with one method per message kind; status and
 * input-request messages arrive as their own typed subclasses, and all other kinds arrive as plain
 * JupyterMessage. The companion's join merges several listeners into one callback, so code that
 * delivers messages can stay unaware of how many observers exist.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

interface JupyterCellExecutionCallback {
  fun onStatus(message: JupyterStatusMessage)

  fun onExecuteInput(message: JupyterMessage)

  fun onUpdateOutput(message: JupyterMessage)

  fun onExecuteReply(message: JupyterMessage)

  fun onDisplayData(message: JupyterMessage)

  fun onClearOutput(message: JupyterMessage)

  fun onInputRequest(message: JupyterInputRequestMessage)

  fun onInspectReply(message: JupyterMessage)

  fun onCompleteReply(message: JupyterMessage)

  companion object {
    /** Returns a callback that forwards every event to all of [callbacks] in order. */
    fun join(callbacks: List<JupyterCellExecutionCallback>): JupyterCellExecutionCallback {
      // The list is captured as given, not copied, so later changes to a mutable list passed in
      // are seen by the joined callback. An empty list makes every method a no-op.
      return object : JupyterCellExecutionCallback {
        override fun onStatus(message: JupyterStatusMessage) {
          // Callbacks run in list order; if one throws, forEach stops and the later callbacks
          // never see that message. The other methods below follow the same rule.
          callbacks.forEach { it.onStatus(message) }
        }

        override fun onExecuteInput(message: JupyterMessage) {
          callbacks.forEach { it.onExecuteInput(message) }
        }

        override fun onUpdateOutput(message: JupyterMessage) {
          callbacks.forEach { it.onUpdateOutput(message) }
        }

        override fun onExecuteReply(message: JupyterMessage) {
          callbacks.forEach { it.onExecuteReply(message) }
        }

        override fun onDisplayData(message: JupyterMessage) {
          callbacks.forEach { it.onDisplayData(message) }
        }

        override fun onClearOutput(message: JupyterMessage) {
          callbacks.forEach { it.onClearOutput(message) }
        }

        override fun onInputRequest(message: JupyterInputRequestMessage) {
          callbacks.forEach { it.onInputRequest(message) }
        }

        override fun onInspectReply(message: JupyterMessage) {
          callbacks.forEach { it.onInspectReply(message) }
        }

        override fun onCompleteReply(message: JupyterMessage) {
          callbacks.forEach { it.onCompleteReply(message) }
        }
      }
    }
  }
}
