/*
 * Holds the session id, kernel id and path that identify a kernel session.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

data class JupyterSessionData(val sessionId: String, val kernelId: String, val path: String)
