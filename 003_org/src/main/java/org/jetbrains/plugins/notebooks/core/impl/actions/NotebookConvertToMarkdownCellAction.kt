/*
 * Converts the selected cells to markdown cells; popups label it with the markdown-cell key.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class NotebookConvertToMarkdownCellAction private constructor() : NotebookConvertCellAction(CellType.MARKDOWN, "jupyter.cell.type.markdown")
