/*
 * Holds the shared run helpers behind the Jupyter run actions. Each helper reads the notebook
 * editor and cell data from the action event, turns cells into interval pointers and passes them
 * to runCells with the project and the notebook's virtual file. doRunCell runs the selection, or
 * the current cell, and returns those pointers so callers can continue from them. The above and
 * below helpers slice the editor's full pointer list at the current cell's index.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.featureStatistics.FeatureUsageTracker
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.util.messages.Topic

import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.editor.getAllIntervalPointers
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.editor.getCellIndex
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel

/**
 * Message bus topic for CellExecutionListener subscribers; nothing in this file publishes to it.
 */
val CELL_EXECUTED: Topic<CellExecutionListener> = Topic.create(
  "Jupyter cell executed",
  CellExecutionListener::class.java
)

/**
 * Returns null, running nothing, when the editor, cell, its pointer, the project or the file is
 * missing; otherwise it returns the pointers it ran.
 */
internal fun doRunCell(event: AnActionEvent, mode: CellRunMode = CellRunMode.RUN): List<NotebookIntervalPointer>? {
  val editor = event.dataContext.getNotebookEditor() ?: return null
  val cell = event.dataContext.getJupyterCell() ?: return null
  val cellPointer = editor.getIntervalPointer(cell) ?: return null
  val project = event.dataContext.getData(PlatformDataKeys.PROJECT) ?: return null
  val jupyterVirtualFile = cell.getVirtualFile() ?: return null

  // With a selection model, every selected cell is run, not only the one the event points at.
  val cells = editor.getCellSelectionModel()?.let { selectionModel ->
                val intervalPointerFactory = NotebookIntervalPointerFactory.get(editor)
                selectionModel.selectedCells.map { intervalPointerFactory.create(it) }
              }
              // without a selection model only the current cell is run
              ?: listOf(cellPointer)

  runCells(project, cells, editor, jupyterVirtualFile, mode)

  // Running a Markdown cell is recorded as use of the Markdown preview feature.
  if ((event.getCellType() == JupyterCellType.MARKDOWN)) {
    FeatureUsageTracker.getInstance().triggerFeatureUsed("jupyter.preview.markdown.cell")
  }
  return cells
}

internal fun doRunAllAbove(event: AnActionEvent) {
  val editor = event.dataContext.getNotebookEditor() ?: return
  val executionData = event.getJupyterExecutionData() ?: return
  val cell = executionData.psiCell ?: return
  val index = cell.getCellIndex()
  // take excludes the current cell: at index 3 pointers 0 to 2 run, and at index 0 the list is
  // empty.
  val allCells = editor.getAllIntervalPointers().take(index)
  runCells(executionData.project, allCells, editor, executionData.jupyterVirtualFile)
}

internal fun doRunAllBelow(event: AnActionEvent) {
  val editor = event.dataContext.getNotebookEditor() ?: return
  val executionData = event.getJupyterExecutionData() ?: return
  // Without a PSI cell the index is 0 and the whole notebook runs; drop includes the current cell,
  // so at index 3 pointers 3 onward run.
  val index = executionData.psiCell?.getCellIndex() ?: 0
  val allCells = editor.getAllIntervalPointers().drop(index)
  runCells(executionData.project, allCells, editor, executionData.jupyterVirtualFile)
}
