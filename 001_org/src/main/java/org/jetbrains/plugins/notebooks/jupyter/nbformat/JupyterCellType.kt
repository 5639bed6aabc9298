package org.jetbrains.plugins.notebooks.jupyter.nbformat

/**
 * A cell's "cell_type", stored lower-case in the JSON; the lexer also tells code from magic cells.
 */
enum class JupyterCellType {
  CODE, MARKDOWN, RAW, CODE_OR_MAGIC, MAGIC, UNDEFINED
}
