/*
 * Builds the error text for a notebook whose kernel is not Python, and declares the exception type
 * used when running kernel code fails.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle

/**
 * Falls back to the localized "undefined language" text when the file, notebook, kernel spec or
 * language is null.
 */
@Nls
internal fun createWrongNotebookLanguageMessage(notebookVirtualFile: NotebookVirtualFile?): String {
  return JupyterBundle.message(
    "Jupyter.action.non.python.exception.text",
    notebookVirtualFile?.notebook?.kernelSpec?.language
    ?: JupyterBundle.message("Jupyter.action.non.python.exception.text.undefined.language"),
    )
}

/**
 * A failure to run code on a Jupyter kernel.
 */
open class JupyterExecutionException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
