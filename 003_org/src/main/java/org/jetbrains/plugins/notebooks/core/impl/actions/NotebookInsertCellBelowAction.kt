/*
 * Inserts an empty code cell just below the primary selected cell, at its ordinal plus one.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType

class NotebookInsertCellBelowAction private constructor() : NotebookInsertCell(ActionDestination.DOWN, CellType.CODE)
