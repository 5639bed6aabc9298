package org.jetbrains.plugins.notebooks.jupyter.editor

import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

/**
 * A notebook's cells as its text holds them: the cell's marker line ("#%%", "#%% md" or "#%% raw") and then its source. A cell's
 * type may be changed.
 */
class JupyterCellLinesEditHelper : NotebookCellLinesEditHelper {
  override fun makeCell(source: String, cellType: CellType): String =
    when (cellType) {
      CellType.CODE -> "#%%\n"
      CellType.MARKDOWN -> "#%% md\n"
      CellType.RAW -> "#%% raw\n"
    } + source

  override fun isChangingCellTypeAllowed(): Boolean = true
}
