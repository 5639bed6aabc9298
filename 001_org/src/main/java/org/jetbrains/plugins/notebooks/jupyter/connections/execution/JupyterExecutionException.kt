/*
 * Builds the error text for a non-Python notebook, naming the kernel spec's language, or a
 * placeholder when the file, notebook, spec or language is null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

internal fun createWrongNotebookLanguageMessage(notebookVirtualFile: NotebookVirtualFile?): String = JupyterBundle.message(
  "Jupyter.action.non.python.exception.text",
  notebookVirtualFile?.notebook?.kernelSpec?.language ?: JupyterBundle.message("Jupyter.action.non.python.exception.text.undefined.language")
)
