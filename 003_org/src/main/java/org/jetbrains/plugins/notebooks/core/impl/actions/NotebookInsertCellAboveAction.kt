/*
 * Inserts an empty code cell directly above the primary selected cell, pushing that cell down.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class NotebookInsertCellAboveAction : NotebookInsertCell(ActionDestination.UP, CellType.CODE)
