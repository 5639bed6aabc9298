package org.jetbrains.plugins.notebooks.jupyter.nbformat

import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType

/**
 * A cell's "cell_type", stored lower-case in the JSON; the lexer also tells code from magic cells.
 */
enum class JupyterCellType : NotebookCellType {
  CODE, MARKDOWN, RAW, CODE_OR_MAGIC, MAGIC, UNDEFINED
}
