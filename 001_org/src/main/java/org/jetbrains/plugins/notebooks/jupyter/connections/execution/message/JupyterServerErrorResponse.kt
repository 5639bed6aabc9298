package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * The JSON error body of the Jupyter server: its "message" and, if any, "traceback".
 */
data class JupyterServerErrorResponse(val message: String, val traceback: String?)
