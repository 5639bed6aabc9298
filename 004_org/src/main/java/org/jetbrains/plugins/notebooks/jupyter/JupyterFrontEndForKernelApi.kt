package org.jetbrains.plugins.notebooks.jupyter

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage

/**
 * Front-end API for Jupyter kernel.
 */
interface JupyterFrontEndForKernelApi {
  /**
   * Allows kernel to send a message to the front-end.
   */
  fun sendMessageToFrontEnd(message: JupyterMessage)
}
