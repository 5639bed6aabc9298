/*
 * Links a Jupyter preview panel to its source editor in one of two modes: a split view that syncs
 * both ways with a text editor, and an inlay mode that only holds an editor and an optional height
 * callback. In split view, onUiInitialised must run once the view exists. It routes notebook
 * change events to the view, caret moves and scrolls to highlightCell and scrollPreview, and color
 * scheme changes to re-highlighting the caret's cell. The reverse path starts at onFocusChanged,
 * which scrolls the source editor to a cell the preview reports. Every subscription uses the mode
 * as its parent Disposable, so disposing the mode detaches them all.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.scale.JBUIScale
import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import java.awt.Rectangle
import javax.swing.JComponent
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.IndexedCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.SELECTED_CELL
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

sealed class JupyterPreviewPanelMode(protected val project: Project) : Disposable {
  abstract val editor: Editor

  /**
   * Fixed per mode: true for SplitView and false for Inlay unless Inlay's private setter changes
   * it.
   */
  abstract val kernelConnectedToView: Boolean

  override fun dispose() {
  }

  open fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
  }

  /**
   * In this mode the Swing [JComponent] of the preview panel is connected to the active [JupyterKernel].
   */
  class SplitView(private val textEditor: TextEditor, project: Project) : JupyterPreviewPanelMode(project) {
    /**
     * Each call adds a new set of listeners, so calling it twice for one mode would duplicate
     * every notification.
     */
    override fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
      subscribeToFileChanges(view, notebookFile)
      addCaretListener(view)
      addScrollingListener(view)
      subscribeToEditorColorManager()
    }

    override val kernelConnectedToView: Boolean = true

    private fun subscribeToFileChanges(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
      val listener = object : JupyterChangeListener {
        override fun onEvent(event: JupyterEvent) {
          view.onNotebookChanged(event)
        }
      }

      notebookFile.notebook.addJupyterChangeListener(listener)

      // The notebook listener is not bound to a Disposable by addJupyterChangeListener, so this
      // child disposable removes it when the mode is disposed.
      Disposer.register(this, object : Disposable {
        override fun dispose() {
          notebookFile.notebook.removeJupyterChangeListener(listener)
        }
      })
    }

    /**
     * The preview works in unscaled pixels, so distances are divided by this factor going to the
     * preview and multiplied coming back. Outside presentation mode it is 1, so distances pass
     * through unchanged.
     */
    private fun getScaleFactor(): Float =
      if (UISettings.getInstance().presentationMode)
        JBUIScale.getFontScale(UISettings.getInstance().presentationModeFontSize)
      else
        1f

    private fun subscribeToEditorColorManager() {
      // A scheme change can alter the SELECTED_CELL colors, so the caret's cell is highlighted
      // again with the new scheme's colors.
      project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
        override fun globalSchemeChange(scheme: EditorColorsScheme?) {
          val caret = textEditor.editor.caretModel.primaryCaret
          val cell = getIndexedJupyterCellByOffset(project, textEditor,
                                                   textEditor.editor.logicalPositionToOffset(caret.logicalPosition))
          if (cell != null) {
            highlightCell(textEditor, cell)
          }
        }
      })
    }

    /**
     * Fill selected cell with background.
     * Add colored line to the gutter.
     */
    internal fun highlightCell(editor: TextEditor, indexedCell: IndexedCell) {
      val cellStartOffset = indexedCell.cell.textRange.startOffset
      // The end offset is exclusive, so one is subtracted to keep the range inside the cell; for a
      // cell spanning offsets 0 to 20 the range becomes 0 to 19, and a trailing line break does
      // not pull the next line into LINES_IN_RANGE.
      val cellEndOffset = indexedCell.cell.textRange.endOffset - 1
      val ourEditor = editor.editor
      // This clears every highlighter in this editor's markup model, not only earlier cell marks,
      // so at most one cell stays marked.
      ourEditor.markupModel.removeAllHighlighters()

      val textColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).foregroundColor
      val backgroundColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).backgroundColor

      // Each decoration needs both a color in the scheme and its own setting; if either is
      // missing, that decoration is skipped while the other can still be drawn.
      if (backgroundColor != null && JupyterSettings.getInstance().fillSelectedCellInSourceView) {
        fillCellArea(ourEditor, cellStartOffset, cellEndOffset, backgroundColor)
      }

      if (textColor != null && JupyterSettings.getInstance().addGutterMarkForSelectedCellInSourceView) {
        addMarkInGutter(ourEditor, cellStartOffset, cellEndOffset, textColor)
      }
    }

    private fun fillCellArea(editor: Editor, cellStartOffset: Int, cellEndOffset: Int, color: Color) {
      val attr = TextAttributes(null, color, null, EffectType.ROUNDED_BOX, Font.PLAIN)

      // Layer 3001 paints the fill above highlighters on lower layers; LINES_IN_RANGE covers whole
      // lines, not only the cell's text.
      editor.markupModel.addRangeHighlighter(cellStartOffset, cellEndOffset, 3001, attr,
                                             HighlighterTargetArea.LINES_IN_RANGE)
    }

    private fun addMarkInGutter(editor: Editor, cellStartOffset: Int, cellEndOffset: Int, color: Color) {
      val width = 0
      val thickness = 1
      // The null attributes add no text styling; this highlighter exists only to carry the line
      // marker renderer.
      val highlighter = editor.markupModel.addRangeHighlighter(null, cellStartOffset, cellEndOffset,
                                                               0, HighlighterTargetArea.LINES_IN_RANGE)
      highlighter.lineMarkerRenderer = object : LineMarkerRenderer {
        override fun paint(unusedEditor: Editor, g: Graphics, r: Rectangle) {
          g.color = color
          g.fillRect(r.x, r.y, thickness, r.height)
          g.fillRect(r.x + thickness, r.y, width, thickness)
          g.fillRect(r.x + thickness, r.y + r.height - thickness, width, thickness)
        }
      }
    }

    internal fun scrollPreview(view: JupyterPreviewHtmlPanelView, project: Project, editor: TextEditor, caretPosition: LogicalPosition) {
      val offset = editor.editor.logicalPositionToOffset(caretPosition)
      val sourceVisibleArea = editor.editor.scrollingModel.visibleArea
      // The top of the visible area in editor coordinates, taken now, before the deferred block
      // below runs.
      val sourceEditorStartPosition = sourceVisibleArea.location.y

      val file = editor.file ?: return
      // The cell lookup uses PSI, so it waits until the document is committed; by then the editor
      // may already be closed, which the first check handles.
      PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.editor.document) r@{
        if (editor.editor.isDisposed) return@r

        val indexedCell = getIndexedJupyterCellByOffset(project, editor, offset)
        indexedCell?.let {
          val activeCellStartPosition = it.cell.textOffset
          val activeCellCoord = editor.editor.offsetToXY(activeCellStartPosition)
          // activeCellCoord - start of the selected cell
          // sourceEditorStartPosition - currently visible non-hidden part of the source editor
          // we subtract sourceEditorStartPosition from the summary length, because
          // preview scrolls only the visible part
          // dividing by scale factor to account for scaling in IDE settings

          val spaceBetweenVisibleTopAndSelectedCell = ((activeCellCoord.y - sourceEditorStartPosition) / getScaleFactor()).toInt()
          view.scrollPreview(it.cellIndex, spaceBetweenVisibleTopAndSelectedCell)
        }
      }
    }

    /**
     * Called from the preview; work moves to the UI thread because editor and scrolling calls need
     * it.
     */
    fun onFocusChanged(cellIndex: Int, cellDistanceFromTheTop: Int) {
      ApplicationManager.getApplication().invokeLater {
        scrollSourceEditor(project, textEditor, cellIndex, cellDistanceFromTheTop)
      }
    }

    /**
     * Assumes cellIndex lies within the current cell list; lastCell is true only for the final
     * index.
     */
    private fun getIndexedCell(project: Project, editor: TextEditor, cellIndex: Int): IndexedCell? {
      val cells = getCells(project, editor) ?: return null
      return IndexedCell(cellIndex, cells[cellIndex], cellIndex == cells.size - 1)
    }

    private fun scrollToCell(psiCell: JupyterPsiCell, cellDistanceFromTheTop: Int) {
      val cellCoord = editor.offsetToXY(psiCell.textOffset)
      // With the cell at y 900 and a distance of 150, this scrolls to 750, so the cell sits 150
      // pixels below the top as in the preview.
      editor.scrollingModel.scrollVertically(cellCoord.y - cellDistanceFromTheTop)
    }

    private fun scrollSourceEditor(project: Project, editor: TextEditor, cellIndex: Int, cellDistanceFromTheTop: Int) {
      // Deferred once more, so the editor may be closed or the document edited in between, hence
      // both checks.
      ApplicationManager.getApplication().invokeLater {
        if (editor.editor.isDisposed) return@invokeLater

        // Unlike the caret path, this does not wait for a commit: an uncommitted document drops
        // the request.
        if (!PsiDocumentManager.getInstance(project).isCommitted(editor.editor.document)) return@invokeLater

        val cell = getIndexedCell(project, editor, cellIndex)
        if (cell != null) {
          highlightCell(editor, cell)
          if (JupyterSettings.getInstance().autoscrollToSource) {
            // Converts the preview's unscaled distance back to editor pixels, reversing the
            // division in scrollPreview.
            val correctedDistanceFromTheTop = (cellDistanceFromTheTop * getScaleFactor()).toInt()
            scrollToCell(cell.cell, correctedDistanceFromTheTop)
          }
        }
      }
    }

    private fun addCaretListener(view: JupyterPreviewHtmlPanelView) {
      editor.caretModel.addCaretListener(object : CaretListener {
        override fun caretPositionChanged(e: CaretEvent) {
          // Only the primary caret drives highlighting and preview scrolling; secondary carets are
          // ignored.
          if (editor.caretModel.primaryCaret != e.caret) return

          val newPosition = LogicalPosition(e.newPosition.line, e.newPosition.column)
          // Highlighting waits for a commit, but the preview scroll below is requested right away
          // and defers its own lookup the same way.
          PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.document) r@{
            if (editor.isDisposed) return@r

            val cell = getIndexedJupyterCellByOffset(project, textEditor, editor.logicalPositionToOffset(newPosition))
            if (cell != null) {
              highlightCell(textEditor, cell)
            }
          }

          scrollPreview(view, project, textEditor, e.newPosition)
        }
      }, this)
    }

    private fun addScrollingListener(view: JupyterPreviewHtmlPanelView) {
      val visibleAreaListener = object : VisibleAreaListener {
        override fun visibleAreaChanged(e: VisibleAreaEvent) {
          if (editor.isDisposed) {
            return
          }

          // Scrolls are forwarded only while the editor content has focus, so scrolls done while
          // focus is elsewhere, such as scrollToCell from the preview, are not sent back to the
          // preview.
          if (!editor.contentComponent.isFocusOwner) return
          val caret = e.editor.caretModel.currentCaret
          scrollPreview(view, project, textEditor, caret.logicalPosition)
        }
      }

      // Registered with the mode as parent, so the listener is removed on dispose.
      editor.scrollingModel.addVisibleAreaListener(visibleAreaListener, this)
    }

    /**
     * Read on each access from the text editor.
     */
    override val editor: Editor
      get() = textEditor.editor
  }

  /**
   * In this mode the Swing [JComponent] is not connected to the [JupyterKernel].
   */
  class Inlay(project: Project, override val editor: Editor, val onHeightCalculated: ((newInlayHeight: Int) -> Unit)?) : JupyterPreviewPanelMode(
    project) {

    /**
     * Inlay previews start without a kernel connection to the view.
     */
    override var kernelConnectedToView = false
      private set
  }
}
