/*
 * Tracks, for each cell ordinal, whether a markdown cell is shown rendered as an inlay instead of
 * as editable text. The renderedCells list starts with one true per cell, and the pointer listener
 * keeps it aligned as cells are inserted, removed, swapped or edited. Switching to EDIT mode,
 * executing a cell, clicking the rendered view and keyboard navigation all change flags. Each of
 * these changes then asks NotebookCellInlayManager to update the affected cells. One instance per
 * editor is created lazily by get and kept in the editor's user data, and its subscriptions end
 * with editor.disposable.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Key
import it.unimi.dsi.fastutil.booleans.BooleanArrayList
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.jupyter.actions.CELL_EXECUTED
import org.jetbrains.plugins.notebooks.jupyter.actions.CellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.actions.CellRunMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NOTEBOOK_EDITOR_MODE
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.NotebookEditorModeListener
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.currentMode
import org.jetbrains.plugins.notebooks.ui.editor.actions.command.mode.setMode
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointerFactory
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointersEvent
import org.jetbrains.plugins.notebooks.visualization.getCellByOffset
import org.jetbrains.plugins.notebooks.visualization.getFirstContentLine
import java.util.Collections

class NotebookMarkdownEditorManager private constructor(
  private val editor: EditorImpl,
) : CellExecutionListener, NotebookEditorModeListener {

  /**
   * Copies the flags into a new boxed list, so callers get a snapshot instead of the live list.
   */
  @TestOnly
  fun getRenderedCells(): List<Boolean> =
    buildList {
      val iterator = renderedCells.booleanIterator()
      while (iterator.hasNext()) {
        add(iterator.nextBoolean())
      }
    }

  /**
   * The list is sized from the intervals at construction and every flag starts true. For example,
   * three cells give [true, true, true].
   */
  private val renderedCells = BooleanArrayList(BooleanArray(NotebookCellLines.get(editor).intervals.size) { true })

  private val intervalPointerListener = object : NotebookIntervalPointerFactory.ChangeListener {
    override fun onUpdated(event: NotebookIntervalPointersEvent) {
      // A missing cell-lines event or document event counts as not replacing the whole text.
      val isWholeTextReplaced = event.cellLinesEvent?.documentEvent?.isWholeTextReplaced ?: false

      // Changes are applied in the order given, so each change's ordinals index the list as
      // already modified by the earlier changes.
      for (change in event.changes) {
        when (change) {
          is NotebookIntervalPointersEvent.OnEdited -> onEdited(change.ordinal, isWholeTextReplaced)
          is NotebookIntervalPointersEvent.OnInserted -> onInserted(change, isWholeTextReplaced)
          is NotebookIntervalPointersEvent.OnRemoved -> onRemoved(change.ordinals)
          is NotebookIntervalPointersEvent.OnSwapped -> onSwapped(change.firstOrdinal, change.secondOrdinal)
        }
      }
    }

    private fun onInserted(event: NotebookIntervalPointersEvent.OnInserted, isWholeTextReplaced: Boolean) {
      val ordinals = event.ordinals
      // When the whole text is replaced, a new cell starts rendered only if it is markdown, which
      // matches the state right after construction.
      if (isWholeTextReplaced) {
        renderedCells.addAll(
          ordinals.first,
          event.subsequentPointers.map { pointer -> pointer.interval.type == NotebookCellLines.CellType.MARKDOWN },
        )
      }
      else {
        // Cells inserted by ordinary edits start unrendered. For example, ordinals 2..4 insert
        // three false flags at index 2 and shift the old index 2 to 5.
        renderedCells.addAll(ordinals.first, Collections.nCopies(ordinals.last + 1 - ordinals.first, false))
      }
    }

    private fun onEdited(ordinal: Int, isWholeTextReplaced: Boolean) {
      // Edits to a cell that is already unrendered need no action.
      if (!renderedCells.getBoolean(ordinal)) return
      // In the whole-text case the flag stays true when no controller is found. In the other case
      // it is cleared first, so it becomes false even without a controller.
      if (isWholeTextReplaced) {
        val (controller, interval) = getControllerInterval(editor, NotebookCellLines.get(editor).intervals[ordinal]) ?: return
        stopRendering(controller, interval)
      }
      else {
        renderedCells.set(ordinal, false)
        val (controller, interval) = getControllerInterval(editor, NotebookCellLines.get(editor).intervals[ordinal]) ?: return
        stopRendering(controller, interval)
      }
    }

    private fun onRemoved(ordinals: IntRange) {
      // removeElements takes an exclusive end, so the range 1..2 removes indices 1 and 2.
      renderedCells.removeElements(ordinals.first, ordinals.last + 1)
    }

    private fun onSwapped(firstOrdinal: Int, secondOrdinal: Int) {
      val tmp = renderedCells.getBoolean(secondOrdinal)
      renderedCells[secondOrdinal] = renderedCells.getBoolean(firstOrdinal)
      renderedCells[firstOrdinal] = tmp
    }
  }

  /**
   * This starts as EDIT, so an initial EDIT notification counts as no change. Only transitions
   * into EDIT trigger the work below.
   */
  private var prevMode = NotebookEditorMode.EDIT

  companion object {
    private val key = Key<NotebookMarkdownEditorManager>("markdownEditorManager")

    /**
     * Returns the stored instance or creates it. Every listener and subscription is bound to
     * editor.disposable, so all of them end when the editor is disposed.
     */
    fun get(editor: EditorImpl): NotebookMarkdownEditorManager {
      return editor.getUserData(key) ?: NotebookMarkdownEditorManager(editor).also { manager ->
        val pointerFactory = NotebookIntervalPointerFactory.get(editor)
        pointerFactory.changeListeners.addListener(manager.intervalPointerListener, editor.disposable)
        editor.putUserData(key, manager)
        // The message bus belongs to the application, so events from every editor arrive here.
        // cellExecuted filters them by editor.
        ApplicationManager.getApplication()
          .messageBus
          .connect(editor.disposable)
          .subscribe(CELL_EXECUTED, manager)
        ApplicationManager.getApplication()
          .messageBus
          .connect(editor.disposable)
          .subscribe(NOTEBOOK_EDITOR_MODE, manager)
        editor.caretModel.addCaretListener(JupyterMarkdownEditorCaretListener(editor), editor.disposable)

        // After subscription to corresponding events we have to show rendered cells.
        val inlayManager = NotebookCellInlayManager.get(editor) ?: throw AssertionError("Register inlay manager first")
        // Only markdown intervals get pointers sent to the inlay manager. Code cells are not
        // touched here, even though their flags are true.
        inlayManager.update(NotebookCellLines.get(editor).intervals.mapNotNull {
          if (it.type == NotebookCellLines.CellType.MARKDOWN) {
            pointerFactory.create(it)
          }
          else {
            null
          }
        })
      }
    }
  }

  override fun onModeChange(mode: NotebookEditorMode) {
    if (mode == prevMode) {
      return
    }

    prevMode = mode

    // Leaving EDIT mode changes no flags.
    if (mode != NotebookEditorMode.EDIT) {
      return
    }

    // The work is deferred to the UI thread, and the editor may be disposed by the time it runs.
    invokeLater {
      if (editor.isDisposed) {
        return@invokeLater
      }

      disableRenderingForCellsWithCarets()
    }
  }

  private fun disableRenderingForCellsWithCarets() {
    val cellLines = NotebookCellLines.get(editor)
    val intervalPointerManager = NotebookIntervalPointerFactory.get(editor)
    editor.caretModel.allCarets.forEach {
      // Takes the first interval that the iterator yields from the caret's line, which is treated
      // as the cell holding that caret.
      val interval = cellLines.intervalsIterator(it.logicalPosition.line).next()
      if (interval.type == NotebookCellLines.CellType.MARKDOWN && renderedCells.getBoolean(interval.ordinal)) {
        renderedCells.set(interval.ordinal, false)
        // The caret is moved to the start of the cell's first content line before the inlay
        // update.
        it.moveToOffset(editor.document.getLineStartOffset(interval.getFirstContentLine()))
        NotebookCellInlayManager.get(editor)?.update(intervalPointerManager.create(interval))
      }
    }
  }

  /**
   * Does nothing for non-markdown cells or for cells already unrendered. Carets are moved only
   * when they sit on a line within the cell's inclusive range.
   */
  fun disableRenderingForCell(cell: NotebookCellLines.Interval, moveCarets: Boolean) {
    if (cell.type != NotebookCellLines.CellType.MARKDOWN || !renderedCells.getBoolean(cell.ordinal)) {
      return
    }

    renderedCells.set(cell.ordinal, false)

    if (moveCarets) {
      editor.caretModel.allCarets.forEach {
        if (cell.lines.first <= it.logicalPosition.line && it.logicalPosition.line <= cell.lines.last) {
          it.moveToOffset(editor.document.getLineStartOffset(cell.getFirstContentLine()))
        }
      }
    }
    val pointer = NotebookIntervalPointerFactory.get(editor).create(cell)
    NotebookCellInlayManager.get(editor)?.update(pointer)
  }

  override fun cellExecuted(editor: Editor, cell: NotebookIntervalPointer, cellRunMode: CellRunMode) {
    // Executions in other editors are ignored.
    if (editor != this.editor) {
      return
    }

    val interval = cell.get() ?: return

    // Running a markdown cell renders it again. Running other cell types leaves the flags
    // unchanged.
    if (interval.type == NotebookCellLines.CellType.MARKDOWN) {
      renderedCells[interval.ordinal] = true

      NotebookCellInlayManager.get(editor)?.updateImmediately(interval.lines)
    }
  }

  /**
   * The answer depends only on the stored flag for the interval's ordinal, not on the cell type.
   */
  fun shouldCreateMarkdownInlay(interval: NotebookCellLines.Interval): Boolean {
    return renderedCells.getBoolean(interval.ordinal)
  }

  fun userMovedCaretToCellWithKeyboard(controller: NotebookMarkdownInlayController) {
    // Keyboard navigation opens the cell for editing only while the editor is already in EDIT
    // mode.
    moveCaretToCell(controller, openCellForEditing = currentMode() == NotebookEditorMode.EDIT)
  }

  fun browserClicked(controller: NotebookMarkdownInlayController, clickCount: Int) {
    // A single click only moves the caret. Any other click count switches to EDIT mode and opens
    // the cell for editing.
    val init = clickCount == 1
    if (!init) setMode(NotebookEditorMode.EDIT)
    moveCaretToCell(controller, openCellForEditing = !init)
  }

  /**
   * The controller is destroyed and the flag cleared before the immediate update of the cell's
   * lines, so that update sees the cell as unrendered.
   */
  fun stopRendering(
    controller: NotebookMarkdownInlayController,
    interval: NotebookCellLines.Interval,
  ) {
    controller.destroy()
    renderedCells[interval.ordinal] = false
    NotebookCellInlayManager.get(editor)?.updateImmediately(interval.lines)
  }

  private fun moveCaretToCell(controller: NotebookMarkdownInlayController, openCellForEditing: Boolean) {
    // A controller without lines leaves the caret where it is.
    val lines = controller.lines ?: return
    val offset = editor.document.getLineStartOffset(lines.first + 1)
    editor.caretModel.moveToOffset(offset)
    if (openCellForEditing) {
      // The cell is resolved from the new caret offset, not taken from the controller.
      val interval = editor.getCellByOffset(offset)
      stopRendering(controller, interval)
    }
  }
}
