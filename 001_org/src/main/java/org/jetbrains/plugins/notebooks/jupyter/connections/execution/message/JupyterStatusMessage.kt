/*
 * Wraps a JupyterMessage by delegation and adds a typed view of its execution_state field.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterStatusMessage(jupyterMessage: JupyterMessage) : JupyterMessage by jupyterMessage {
  /**
   * Upper-cases the text and maps it to an enum constant. A state outside the four listed makes
   * valueOf throw.
   */
  val executionState: JupyterExecutionState
    get() =
      messageContent.get("execution_state").asText().toUpperCase().let { JupyterExecutionState.valueOf(it) }

  enum class JupyterExecutionState(val value: String) {
    STARTING("starting"),
    BUSY("busy"),
    IDLE("idle"),
    ERROR("error")
  }
}
