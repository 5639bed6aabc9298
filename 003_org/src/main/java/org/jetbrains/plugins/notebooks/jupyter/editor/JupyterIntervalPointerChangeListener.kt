/*
 * Keeps a Jupyter notebook's cell list in step with the cell intervals of an editor document.
 * install attaches one listener per document and registers it with the interval pointer factory.
 * It then walks the existing intervals so that each interval index has a matching notebook cell.
 * After that, each pointer event is replayed change by change: edits copy text and type,
 * insertions build cells, removals delete them, and swaps exchange identity and execution state.
 * Once every change in an event is applied, the cell and interval counts are compared.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import kotlin.reflect.KMutableProperty1
import org.jetbrains.plugins.notebooks.core.impl.actions.getContentText
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.notebook
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebook
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointersEvent

/**
 * getNotebook is called again on each use, so every change goes to whatever notebook the backing
 * file holds at that moment.
 */
class JupyterIntervalPointerChangeListener private constructor(
  private val document: Document,
  private val cellLines: NotebookCellLines,
  private val getNotebook: () -> JupyterNotebook
) : NotebookIntervalPointerFactory.ChangeListener {

  companion object {
    fun install(editor: EditorImpl) {
      // A document already recorded under key is skipped, so one edit is never applied to the
      // notebook twice.
      if (isInstalled(editor)) return
      if (!isJupyter(editor)) return

      val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return
      val notebookVirtualFile = BackedNotebookVirtualFile.takeIfBacked(file) ?: return

      val cellLines = NotebookCellLines.get(editor)

      val pointersFactory = NotebookIntervalPointerFactory.getOrNull(editor) ?: return

      val listener = JupyterIntervalPointerChangeListener(
        editor.document,
        cellLines,
        { notebookVirtualFile.notebook }
      )
      pointersFactory.changeListeners.addListener(listener)
      key[editor.document] = listener

      // Bring the notebook cells in line with the intervals already present in the document
      for ((i, interval) in cellLines.intervals.withIndex()) {
        // When the notebook has fewer cells than intervals, the surplus intervals become new
        // cells; with 3 cells and 5 intervals, indices 3 and 4 are inserted.
        if (notebookVirtualFile.notebook.cells.size <= i) {
          listener.onInserted(i)
          continue
        }

        // A matching type keeps the cell and refreshes its source, while a different type replaces
        // it with a freshly built cell at the same index.
        if (notebookVirtualFile.notebook.cells[i].cellType == interval.getJupyterCellType()) {
          listener.onEdited(i)
        }
        else {
          listener.onRemoved(i)
          listener.onInserted(i)
        }
      }
    }

    private fun isInstalled(editor: Editor) = key[editor.document] != null

    private fun swapIdsAndOutputs(first: JupyterCell, second: JupyterCell) {
      swap(first, second, JupyterCell::id)
      swap(first, second, JupyterCell::sourceHidden)
      swap(first, second, JupyterCell::outputsHidden)

      // Outputs and execution state move only between two cells of the same type that is neither
      // markdown nor raw, so a code cell swapped with a markdown cell keeps its outputs.
      if (first.cellType !in listOf(JupyterCellType.MARKDOWN, JupyterCellType.RAW) && first.cellType == second.cellType) {
        swap(first, second, JupyterCell::outputs)
        swap(first, second, JupyterCell::executionCount)
        swap(first, second, JupyterCell::isExecuting)
        swap(first, second, JupyterCell::executionStartTime)
        swap(first, second, JupyterCell::executionEndTime)
      }
    }

    /**
     * Reads both values before writing either, so neither is overwritten before it is copied.
     */
    private inline fun <T> swap(first: JupyterCell, second: JupyterCell, property: KMutableProperty1<JupyterCell, T>) {
      val f = property.get(first)
      val s = property.get(second)
      property.set(first, s)
      property.set(second, f)
    }
  }

  override fun onUpdated(event: NotebookIntervalPointersEvent) {
    for (change in event.changes) {
      when (change) {
        is NotebookIntervalPointersEvent.OnEdited -> onEdited(change.ordinal)
        is NotebookIntervalPointersEvent.OnInserted -> onInserted(change.ordinals)
        is NotebookIntervalPointersEvent.OnRemoved -> onRemoved(change.ordinals)
        is NotebookIntervalPointersEvent.OnSwapped -> onSwapped(change.firstOrdinal, change.secondOrdinal)
      }
    }

    // Runs once per event, after all its changes, so a mismatch is judged on the final state.
    warnIfCellsNotMatchIntervals(event)
  }

  private fun onInserted(ordinals: IntRange) {
    ordinals.forEach { ordinal -> onInserted(ordinal) }
  }

  private fun onInserted(ordinal: Int) {
    // Reads the interval at the new ordinal, so cellLines must already include the inserted
    // interval.
    val interval = cellLines.intervals[ordinal]
    val notebook = getNotebook()
    notebook.cellBuilder.apply {
      source = document.getContentText(interval)
      cellType = interval.getJupyterCellType()
    }.also {
      notebook.addCell(it, ordinal)
    }
  }

  private fun onEdited(ordinal: Int) {
    val interval = cellLines.intervals[ordinal]
    getNotebook().cells[ordinal].let {
      it.cellType = interval.getJupyterCellType()
      it.source = document.getContentText(interval)
    }
  }

  private fun onRemoved(ordinals: IntRange) {
    // Removes from the highest ordinal down, so each deletion leaves lower indices unchanged; the
    // range 2..4 removes 4, then 3, then 2.
    ordinals.reversed().forEach { ordinal -> onRemoved(ordinal) }
  }

  private fun onRemoved(ordinal: Int) {
    getNotebook().removeCell(ordinal)
  }

  private fun onSwapped(firstOrdinal: Int, secondOrdinal: Int) {
    val notebook = getNotebook()

    swapIdsAndOutputs(notebook.cells[firstOrdinal], notebook.cells[secondOrdinal])
  }

  private fun warnIfCellsNotMatchIntervals(event: NotebookIntervalPointersEvent) {
    val intervals = NotebookCellLines.get(document).intervals
    val cells = getNotebook().cells
    // Only the counts are compared; cell types and sources are not checked.
    if (cells.size != intervals.size) {
      val message = "cells.size = ${cells.size}, but intervals.size = ${intervals.size}, last event = $event"
      Logger.getInstance(JupyterIntervalPointerChangeListener::class.java)
        .warn(message)
    }
  }
}
