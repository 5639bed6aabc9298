/*
 * Wraps a Jupyter message by delegation and reads an input request's prompt and password flag.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

class JupyterInputRequestMessage(
  jupyterMessage: JupyterMessage
) : JupyterMessage by jupyterMessage {

  /**
   * Empty prompt text is returned as null.
   */
  val prompt: String? get() = messageContent["prompt"]?.asText()?.takeIf { it.isNotEmpty() }

  /**
   * A missing password field means false.
   */
  val isPassword: Boolean get() = messageContent["password"]?.asBoolean() ?: false
}
