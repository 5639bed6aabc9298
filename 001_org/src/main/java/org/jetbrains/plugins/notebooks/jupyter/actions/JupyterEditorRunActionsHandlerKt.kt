/*
 * Helpers behind the Jupyter run actions: each resolves the project and notebook file, picks cells
 * and hands them to runCells. Any failed lookup ends the call without running anything.
 */
@file:JvmName("JupyterEditorRunActionsHandlerKt")

package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import org.jetbrains.plugins.notebooks.core.api.psi.NotebookCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

internal fun doRunCell(event: AnActionEvent, cell: JupyterCell): JupyterCell? {
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  val jupyterVirtualFile = getVirtualFile(cell) ?: return null

  runCells(project, jupyterVirtualFile, listOf(cell))
  return cell
}

internal fun doRunAllAbove(event: AnActionEvent, cell: NotebookCell) {
  val (project, psiCell, jupyterVirtualFile) = getJupyterExecutionData(event, cell) ?: return
  val cells = getCells(project, jupyterVirtualFile) ?: return
  val index = cells.indexOf(psiCell)

  // The end bound is exclusive, so the chosen cell is skipped: for cells [A, B, C] and B, only A
  // runs.
  runCells(project, jupyterVirtualFile, cells.subList(0, index))
}

internal fun doRunAllBelow(event: AnActionEvent, cell: NotebookCell) {
  val (project, psiCell, jupyterVirtualFile) = getJupyterExecutionData(event, cell) ?: return
  val cells = getCells(project, jupyterVirtualFile) ?: return
  val index = cells.indexOf(psiCell)

  // Starts at the chosen cell itself: for [A, B, C] and B, both B and C run.
  runCells(project, jupyterVirtualFile, cells.subList(index, cells.size))
}

fun JupyterCell.insertCellBelow(event: AnActionEvent) {
  // Offset just past the cell's text: textOffset 40 plus textLength 25 gives 65.
  val insertPosition = textOffset + textLength
  insertCell(event, insertPosition, this, InsertionDestination.BELOW)
}
