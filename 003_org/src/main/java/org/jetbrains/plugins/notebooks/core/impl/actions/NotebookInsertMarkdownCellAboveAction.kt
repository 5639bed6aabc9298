/*
 * Inserts an empty markdown cell above the primary selected cell, enabled only when the edit
 * helper can build markdown cells.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class NotebookInsertMarkdownCellAboveAction private constructor() : NotebookInsertCell(ActionDestination.UP, CellType.MARKDOWN)
