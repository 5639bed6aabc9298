/*
 * Converts the selected cells to code cells; popups label it with the code-cell key.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class NotebookConvertToCodeCellAction private constructor() : NotebookConvertCellAction(CellType.CODE, "jupyter.cell.type.code")
