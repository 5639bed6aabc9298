/*
 * Provides the top-level run helpers used by the run action handler. Each one resolves the
 * project, the current cell and the notebook file from the action's data context. It then passes a
 * list of cells, plus the editor if there is one, to runCells.
 */
@file:JvmName("JupyterEditorRunActionsHandlerKt")

package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/**
 * Message-bus topic for CellExecutionListener subscribers.
 */
val CELL_EXECUTED: Topic<CellExecutionListener> =
  Topic.create("Jupyter cell executed", CellExecutionListener::class.java)


/**
 * Returns the cell it ran, or null if the cell, project or virtual file is missing, so callers can
 * then move the caret or insert a cell after it.
 */
fun doRunCell(event: AnActionEvent): JupyterPsiCell? {
  val psiCell = event.dataContext.getJupyterCell() ?: return null
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  val virtualFile = psiCell.getVirtualFile() ?: return null

  runCells(project, virtualFile, listOf(psiCell), PlatformDataKeys.EDITOR.getData(event.dataContext))
  return psiCell
}

fun doRunAllAbove(event: AnActionEvent) {
  val executionData = getJupyterExecutionData(event) ?: return
  val project = executionData.project
  val psiCell = executionData.jupyterCell
  val virtualFile = executionData.notebookVirtualFile

  val cells = getCells(project, virtualFile)?: return
  val index = cells.indexOf(psiCell)
  // Excludes the current cell: with five cells and the current one at index 2, only cells 0 and 1
  // run.
  val cellsToRun = cells.subList(0, index)

  runCells(project, virtualFile, cellsToRun, PlatformDataKeys.EDITOR.getData(event.dataContext))
}

fun doRunAllBelow(event: AnActionEvent) {
  val executionData = getJupyterExecutionData(event) ?: return
  val project = executionData.project
  val psiCell = executionData.jupyterCell
  val virtualFile = executionData.notebookVirtualFile

  val cells = getCells(project, virtualFile) ?: return
  val index = cells.indexOf(psiCell)
  // Includes the current cell, so with the current one at index 2 of five, cells 2, 3 and 4 run.
  val cellsToRun = cells.subList(index, cells.size)

  runCells(project, virtualFile, cellsToRun, PlatformDataKeys.EDITOR.getData(event.dataContext))
}

fun JupyterPsiCell.insertCellBelow(event: AnActionEvent) {
  insertCell(event, textOffset + textLength, this, InsertionDestination.BELOW)
}
