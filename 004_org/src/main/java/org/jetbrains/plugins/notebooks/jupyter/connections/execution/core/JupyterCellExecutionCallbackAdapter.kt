/*
 * Implements every callback method as a no-op and is open, so a subclass overrides only the
 * message kinds it handles and ignores the rest.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage

open class JupyterCellExecutionCallbackAdapter : JupyterCellExecutionCallback {
  override fun onStatus(message: JupyterStatusMessage) {
    // Do nothing
  }

  override fun onExecuteInput(message: JupyterMessage) {
    // Do nothing
  }

  override fun onUpdateOutput(message: JupyterMessage) {
    // Do nothing
  }

  override fun onExecuteReply(message: JupyterMessage) {
    // Do nothing
  }

  override fun onDisplayData(message: JupyterMessage) {
    // Do nothing
  }

  override fun onClearOutput(message: JupyterMessage) {
    // Do nothing
  }

  override fun onInputRequest(message: JupyterInputRequestMessage) {
    // Do nothing
  }

  override fun onInspectReply(message: JupyterMessage) {
    // Do nothing
  }

  override fun onCompleteReply(message: JupyterMessage) {
    // Do nothing
  }

  companion object {
    /**
     * The adapter keeps no state, so one shared instance can stand in wherever a callback is
     * required but no message needs handling.
     */
    val EMPTY = JupyterCellExecutionCallbackAdapter()
  }
}
