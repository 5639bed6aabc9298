package org.jetbrains.plugins.notebooks.jupyter.connections.execution

/**
 * A failure to run code on a Jupyter kernel (the file JupyterExecutionException.kt holds only its message helper).
 */
open class JupyterExecutionException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
