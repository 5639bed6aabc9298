/*
 * Keeps the viewport of a Jupyter notebook editor steady while outputs and inlays change around
 * the line the user is looking at. savePosition records a logical line and its pixel offset from
 * the top of the visible area, and adjustScrollingPosition scrolls so that line sits at the same
 * offset again. Mouse-wheel scrolling and document edits discard the saved position. When an
 * output appears for a cell run with RUN_AND_SELECT_BELOW and the next cell is selected, the code
 * scrolls to show that cell and the output instead.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayModel
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.jupyter.actions.CELL_EXECUTED
import org.jetbrains.plugins.notebooks.jupyter.actions.CellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.actions.CellRunMode
import org.jetbrains.plugins.notebooks.visualization.NotebookCellEditorScrollingPositionKeeper
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.getCellSelectionModel
import org.jetbrains.plugins.notebooks.visualization.getCellByOrdinal
import org.jetbrains.plugins.notebooks.visualization.getCell
import org.jetbrains.plugins.notebooks.visualization.outputs.OUTPUT_LISTENER
import org.jetbrains.plugins.notebooks.visualization.outputs.OutputListener
import java.util.function.IntSupplier

class JupyterEditorScrollingPositionKeeper(private val editor: EditorImpl) : NotebookCellEditorScrollingPositionKeeper {
  /**
   * myTargetLine and myTargetLineShift are set together in savePosition, and
   * adjustScrollingPosition scrolls only when both are non-null.
   */
  private var myTargetLine: Int? = null
  private var myTargetLineShift: Int? = null
  /**
   * Keyed by cell ordinal. An edit that adds or removes cells would make these keys point at other
   * cells, so beforeDocumentChange clears the map for every edit except an append at the end.
   */
  private val cellRunModes = hashMapOf<Int, CellRunMode>()
  /**
   * Line of the most recently created output in this editor. beforeOutputCreated resets it to null
   * and outputCreated sets it. adjustScrollingPosition checks it before restoring the saved
   * position.
   */
  private var outputBeingAddedAtLine: Int? = null

  init {
    ApplicationManager.getApplication().messageBus.connect(editor.disposable).subscribe(CELL_EXECUTED, object : CellExecutionListener {
      override fun cellExecuted(editor: Editor, cell: NotebookIntervalPointer, cellRunMode: CellRunMode) {
        cell.get()?.also {
          // Records the run mode of every executed cell, whichever editor reported it, so
          // processAddedOutputInlay can look it up later by ordinal.
          cellRunModes[it.ordinal] = cellRunMode
        }
      }
    })

    // remembers the line of the output inlay that has just been created
    ApplicationManager.getApplication().messageBus.connect(editor.disposable).subscribe(OUTPUT_LISTENER, object : OutputListener {
      override fun beforeOutputCreated(editor: Editor, line: Int) {
        if (editor == this@JupyterEditorScrollingPositionKeeper.editor) {
          outputBeingAddedAtLine = null
        }
      }

      override fun outputCreated(editor: Editor, line: Int) {
        if (editor == this@JupyterEditorScrollingPositionKeeper.editor) {
          outputBeingAddedAtLine = line
        }
      }
    })

    // Any wheel scroll drops the saved position, so adjustScrollingPosition will not undo the
    // user's own scrolling.
    editor.scrollPane.addMouseWheelListener { clearScrollingPosition() }

    editor.document.addDocumentListener(object : DocumentListener {
      override fun beforeDocumentChange(event: DocumentEvent) {
        clearScrollingPosition()
        if (event.document.textLength != event.offset || event.oldLength != 0) {
          // anything other than appending at the end of the document resets the remembered run modes
          clearCellRunModes()
        }
      }

      override fun documentChanged(event: DocumentEvent) {
        clearScrollingPosition()
      }
    }, editor.disposable)

    editor.inlayModel.addListener(object : InlayModel.Listener {
      override fun onRemoved(inlay: Inlay<*>) {
        // After an inlay is removed we want to adjust the scrolling position.
        if (inlay is IntSupplier) {
          adjustScrollingPosition()
        }
      }
    }, editor.disposable)

    editor.project?.messageBus?.connect(editor.disposable)?.subscribe(NotebookOutputListener.TOPIC, object : NotebookOutputListener {
      override fun allOutputsUpdated(notebookEditor: Editor) {
        if (notebookEditor == editor) {
          // Deferred with invokeLater, so the adjustment runs after the current event has
          // finished.
          invokeLater { adjustScrollingPosition() }
        }
      }

      override fun outputUpdated(notebookEditor: Editor, pointer: NotebookIntervalPointer) {
        if (notebookEditor == editor) {
          invokeLater {
            // The pointer may no longer resolve to a cell by the time this runs; in that case
            // nothing happens.
            pointer.get()?.let { processAddedOutputInlay(it) }
          }
        }
      }
    })
  }

  override fun savePosition(targetLine: Int?, additionalShift: Int) {
    val visibleArea = editor.scrollingModel.visibleAreaOnScrollingFinished

    if (visibleArea.height <= 0) {
      // nothing is visible, so there is no position to save
      return
    }

    val topLine = (targetLine ?: editor.xyToLogicalPosition(visibleArea.location).line).also {
      myTargetLine = it
    }
    // Offset of the line's top from the viewport top. For example, a visible area at y=1000 and a
    // line at y=1040 with additionalShift 0 give 40. If the line later moves to y=1100,
    // adjustScrollingPosition scrolls to 1060.
    myTargetLineShift = editor.logicalPositionToXY(LogicalPosition(topLine, 0)).y - visibleArea.y + additionalShift
  }

  /**
   * Saves the first selected cell as the target line if its top is inside the visible area,
   * otherwise the topmost visible line.
   */
  override fun saveSelectedCellPosition() {
    val visibleArea = editor.scrollingModel.visibleAreaOnScrollingFinished
    val selected = getCellSelectionModel(editor)?.selectedCells?.firstOrNull()?.takeIf {
      val cellYTop = editor.logicalPositionToXY(LogicalPosition(it.lines.first, 0)).y
      // The range includes both ends, so a cell top exactly on the top or bottom edge still counts
      // as visible. With no match, savePosition(null) falls back to the topmost visible line.
      cellYTop in visibleArea.y..(visibleArea.y + visibleArea.height)
    }
    savePosition(selected?.lines?.first)
  }

  fun adjustScrollingPosition() {
    // Returns without scrolling while document events are still being dispatched.
    if ((editor.document as? DocumentEx)?.isInEventsHandling == true) return // wait till document update is completed
    outputBeingAddedAtLine?.also {
      // A handled output scroll takes priority, and the saved position is then not applied.
      if (processAddedOutputInlay(it)) {
        return
      }
    }

    myTargetLine?.also { topLine ->
      myTargetLineShift?.also { shift ->
        val newLineY = editor.logicalPositionToXY(LogicalPosition(topLine, 0)).y
        scrollWithoutAnimation(newLineY - shift)
      }
    }
  }

  private fun clearScrollingPosition() {
    myTargetLine = null
    myTargetLineShift = null
  }

  private fun clearCellRunModes() {
    cellRunModes.clear()
  }

  private fun scrollWithoutAnimation(scrollValue: Int) {
    EditorUtil.runWithAnimationDisabled(editor) {
      editor.scrollingModel.scrollVertically(scrollValue)
    }
  }

  private fun adjustScrollingForOutputAndCellBelow(cell: NotebookCellLines.Interval) {
    // The first cell has no cell above it to bring into view.
    if (cell.ordinal == 0) {
      return
    }

    // The visible area is read once, so both checks below compare against the viewport as it was
    // before either scroll.
    val visibleArea = editor.scrollingModel.visibleAreaOnScrollingFinished
    val cellAbove = getCellByOrdinal(editor, cell.ordinal - 1)

    // first, make the cell above visible...
    val aboveCellBottom = editor.logicalPositionToXY(LogicalPosition(cellAbove.lines.last - 1, 0)).y
    // Uses the second-to-last line of the cell above. If its top is above the viewport, that line
    // is scrolled to the top.
    if (aboveCellBottom < visibleArea.y) {
      scrollWithoutAnimation(aboveCellBottom)
    }

    // ...then make 5 lines of this cell visible...
    val cellYBottom = editor.logicalPositionToXY(LogicalPosition(minOf(cell.lines.first + 5, cell.lines.last), 0)).y
    if (cellYBottom > visibleArea.y + visibleArea.height) {
      // ...and scroll a bit more to see also the output inlay.
      scrollWithoutAnimation(cellYBottom - visibleArea.height + 2 * editor.lineHeight)
    }
  }

  private fun processAddedOutputInlay(executedCell: NotebookCellLines.Interval): Boolean {
    // Only RUN_AND_SELECT_BELOW runs are handled. The method returns true just when it scrolled,
    // which tells adjustScrollingPosition to skip the saved position.
    if (cellRunModes[executedCell.ordinal] == CellRunMode.RUN_AND_SELECT_BELOW) {
      // getOrNull yields null when the executed cell is the last one.
      val cellBelow = NotebookCellLines.get(editor).intervals.getOrNull(executedCell.ordinal + 1)
      if (cellBelow != null && getCellSelectionModel(editor)?.isSelectedCell(cellBelow) == true) {
        adjustScrollingForOutputAndCellBelow(cellBelow)
        return true
      }
    }
    return false
  }

  private fun processAddedOutputInlay(line: Int): Boolean =
    if (line < editor.document.lineCount - 1) {
      val executedCell = getCell(editor, line)
      processAddedOutputInlay(executedCell)
    }
    else
      false

}
