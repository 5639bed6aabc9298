package org.jetbrains.plugins.notebooks.jupyter.nbformat

/** The notebook's JSON does not hold what nbformat asks for. */
class JupyterNotebookException(message: String) : Exception(message)
