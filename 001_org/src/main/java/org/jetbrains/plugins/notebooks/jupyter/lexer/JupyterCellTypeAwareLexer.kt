package org.jetbrains.plugins.notebooks.jupyter.lexer

import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCellType
import org.jetbrains.plugins.notebooks.core.impl.lexer.NotebookCellTypeAwareLexer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

/**
 * The notebook lexer, tracking the type of the cell it is in: a code cell is CODE_OR_MAGIC until its first line
 * shows whether it starts with a cell magic of another language (then MAGIC) or not (then CODE).
 */
class JupyterCellTypeAwareLexer : NotebookCellTypeAwareLexer(JupyterLexer(), JupyterCellType.UNDEFINED) {
  override fun getInitialValue(initialState: Int): NotebookCellType = JupyterCellType.values()[initialState]

  override fun updateCellType() {
    currentCellType = when (tokenType) {
      JupyterTypes.CODE_MARKER -> JupyterCellType.CODE_OR_MAGIC
      JupyterTypes.MARKDOWN_MARKER -> JupyterCellType.MARKDOWN
      JupyterTypes.RAW_MARKER -> JupyterCellType.RAW
      JupyterTypes.MAGIC ->
        if (tokenText.substringBefore(' ').trim() in NON_PYTHON_LANGUAGE_CELL_MAGICS) JupyterCellType.MAGIC else JupyterCellType.CODE
      null -> currentCellType
      else -> if (currentCellType == JupyterCellType.CODE_OR_MAGIC) JupyterCellType.CODE else currentCellType
    }
  }
}
