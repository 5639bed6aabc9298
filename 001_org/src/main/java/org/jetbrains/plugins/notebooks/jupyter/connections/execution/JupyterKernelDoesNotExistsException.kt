/*
 * Exception whose message names a kernel spec the server lacks; it carries the notebook file,
 * which may be null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

class JupyterKernelDoesNotExistsException(val notebookVirtualFile: NotebookVirtualFile?, kernelSpecName: String) : JupyterExecutionException(
  """Kernel "${kernelSpecName}" does not exists on the server."""
)
