/*
 * Exception for a notebook with no kernel spec; its message comes from the bundle, and it holds a
 * non-null notebook file.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

class JupyterKernelSpecMissingException(val notebookVirtualFile: NotebookVirtualFile) : JupyterExecutionException(JupyterBundle.message("Jupyter.kernel.spec.missing.exception.message"))
