package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

/**
 * The notebook's kernel is not a Python one; the message names the notebook's kernel language.
 */
class JupyterWrongNotebookLanguageException(val notebookVirtualFile: NotebookVirtualFile?) :
  JupyterExecutionException(createWrongNotebookLanguageMessage(notebookVirtualFile))
