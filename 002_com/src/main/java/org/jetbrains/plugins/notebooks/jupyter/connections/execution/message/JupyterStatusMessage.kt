/*
 * Delegates to a wrapped message and exposes its execution state.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

@Suppress("unused")
class JupyterStatusMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {
  /**
   * Upper-cases "execution_state" to match a constant name, so "busy" gives BUSY; an unknown value
   * makes valueOf throw.
   */
  val executionState: JupyterExecutionState
    get() =
      JupyterExecutionState.valueOf(messageContent["execution_state"].asString.toUpperCase())

  @Suppress("unused")
  enum class JupyterExecutionState(val value: String) {
    STARTING("starting"),
    BUSY("busy"),
    IDLE("idle"),
    ERROR("error"),
  }
}
