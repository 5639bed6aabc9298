/*
 * Connects an HTML preview of a Jupyter notebook to its source: SplitView ties it to a text editor
 * and marks the kernel as connected to the view, while Inlay only holds an editor and an optional
 * height callback. In SplitView, onUiInitialised sets up four links, each tied to the mode as its
 * parent Disposable, so disposing the mode removes them. Notebook change events go to the view.
 * Caret moves and editor scrolling highlight the current cell and scroll the preview to it. Focus
 * changes in the preview come back through onFocusChanged to highlight and scroll the source.
 * Pixel distances are divided or multiplied by a presentation-mode font scale when passed in
 * either direction.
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
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.IndexedCell
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.SELECTED_CELL
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

sealed class JupyterPreviewPanelMode(protected val project: Project) : Disposable {
  abstract val editor: Editor
  abstract val kernelConnectedToView: Boolean
  override fun dispose() {}

  /**
   * Called once the view exists; the base version does nothing, so Inlay registers no listeners.
   */
  open fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
  }

  class SplitView(private val textEditor: TextEditor, project: Project) : JupyterPreviewPanelMode(project) {
    override val kernelConnectedToView = true

    override val editor: Editor
      get() = textEditor.editor

    override fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
      subscribeToFileChanges(view, notebookFile)
      addCaretListener(view)
      addScrollingListener(view)
      subscribeToEditorColorManager()
    }

    /**
     * The change listener is removed by a child Disposable registered under this mode, so it lives
     * exactly as long as the mode.
     */
    private fun subscribeToFileChanges(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
      val jupyterChangeListener = object : JupyterChangeListener {
        override fun onEvent(event: JupyterEvent) {
          view.onNotebookChanged(event)
        }
      }
      notebookFile.notebook.addJupyterChangeListener(jupyterChangeListener)
      Disposer.register(this, object : Disposable {
        override fun dispose() {
          notebookFile.notebook.removeJupyterChangeListener(jupyterChangeListener)
        }
      })
    }

    /**
     * Returns 1 outside presentation mode; otherwise the font scale for the presentation font size
     * converts editor pixels into preview pixels.
     */
    private fun getScaleFactor(): Float =
      if (UISettings.getInstance().presentationMode)
        JBUIScale.getFontScale(UISettings.getInstance().presentationModeFontSize)
      else 1F


    private fun subscribeToEditorColorManager() {
      // Re-highlight the cell under the primary caret when the color scheme changes
      project.messageBus.connect(this).subscribe(EditorColorsManager.TOPIC, object : EditorColorsListener {
        override fun globalSchemeChange(scheme: EditorColorsScheme?) {
          // Converts the primary caret's logical position to an offset and highlights the cell
          // there, if any, with the new scheme's colors.
          getIndexedJupyterCellByOffset(project, textEditor, textEditor.editor.logicalPositionToOffset(textEditor.editor.caretModel.primaryCaret.logicalPosition))
            ?.let { highlightCell(textEditor, it) }
        }
      })
    }

    /**
     * Clears every highlighter in the editor's markup model first, so at most one cell shows as
     * selected. The end offset is one before the cell range's end, which keeps LINES_IN_RANGE from
     * reaching a line that begins exactly at that end.
     */
    internal fun highlightCell(editor: TextEditor, indexedCell: IndexedCell) {
      val startOffset = indexedCell.cell.textRange.startOffset
      val endOffset = indexedCell.cell.textRange.endOffset - 1

      editor.editor.markupModel.removeAllHighlighters()

      val foregroundColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).foregroundColor
      val backgroundColor = editor.editor.colorsScheme.getAttributes(SELECTED_CELL).backgroundColor

      // The fill and the gutter mark are independent: each needs its color to be set in the scheme
      // and its own setting to be enabled.
      if (backgroundColor != null && JupyterSettings.instance.fillSelectedCellInSourceView)
        fillCellArea(editor.editor, startOffset, endOffset, backgroundColor)

      if (foregroundColor != null && JupyterSettings.instance.addGutterMarkForSelectedCellInSourceView)
        addMarkInGutter(editor.editor, startOffset, endOffset, foregroundColor)
    }

    private fun fillCellArea(editor: Editor, startOffset: Int, endOffset: Int, color: Color) {
      // Layer 3001 with a rounded box; only the background color is given, so the cell's text
      // keeps its own foreground.
      editor.markupModel.addRangeHighlighter(startOffset, endOffset, 3001,
                                             TextAttributes(null, color, null, EffectType.ROUNDED_BOX, Font.PLAIN),
                                             HighlighterTargetArea.LINES_IN_RANGE)
    }

    private fun addMarkInGutter(editor: Editor, startOffset: Int, endOffset: Int, color: Color) {
      // The renderer paints a vertical bar `thickness` pixels wide over the full line-marker
      // height; with deepness 0 the top and bottom ticks have zero width.
      val deepness = 0
      val thickness = 1
      val highlighter = editor.markupModel.addRangeHighlighter(null, startOffset, endOffset, 0, HighlighterTargetArea.LINES_IN_RANGE)
      highlighter.lineMarkerRenderer = LineMarkerRenderer { _, g, r ->
        with(g) {
          this.color = color
          fillRect(r.x, r.y, thickness, r.height)
          fillRect(r.x + thickness, r.y, deepness, thickness)
          fillRect(r.x + thickness, r.y + r.height - thickness, deepness, thickness)
        }

      }
    }

    /**
     * The offset and the top of the visible area are read now, before the deferred callback runs.
     * Example: visible top y=400 and cell start y=520 give 120; with a scale factor of 1.5 the
     * preview receives 80 for that cell index.
     */
    internal fun scrollPreview(view: JupyterPreviewHtmlPanelView, project: Project, editor: TextEditor, caretPosition: LogicalPosition) {

      val offset = editor.editor.logicalPositionToOffset(caretPosition)
      val scrollingModel = editor.editor.scrollingModel
      val visibleArea = scrollingModel.visibleArea

      val editorY = visibleArea.location.y

      val virtualFile = editor.file ?: return
      PsiDocumentManager.getInstance(project)
        .performForCommittedDocument(editor.editor.document) {
          // The callback can run after the editor is gone, so a disposed editor is skipped.
          if (editor.editor.isDisposed) return@performForCommittedDocument

          getIndexedJupyterCellByOffset(project, editor, offset)?.let { cell ->
            val activeCellOffset = cell.cell.textOffset
            val cellY = editor.editor.offsetToXY(activeCellOffset).y - editorY
            view.scrollPreview(cell.cellIndex, (cellY / getScaleFactor()).toInt())
          }
        }
    }

    /**
     * Posts to the event queue, and scrollSourceEditor posts again, so the source update runs two
     * queue turns later.
     */
    fun onFocusChanged(cellIndex: Int, cellDistanceFromTheTop: Int) = ApplicationManager.getApplication().invokeLater {
      scrollSourceEditor(project, textEditor, cellIndex, cellDistanceFromTheTop)
    }

    private fun getIndexedCell(project: Project, editor: TextEditor, cellIndex: Int): IndexedCell? {
      val cells = getCells(project, editor) ?: return null
      // cellIndex must lie within the cell list; the flag is true only for the final cell.
      return IndexedCell(cellIndex, cells[cellIndex], cellIndex == cells.size - 1)
    }

    /**
     * Puts the cell's top that many pixels below the viewport top; a cell at y=900 with distance
     * 100 scrolls to 800.
     */
    private fun scrollToCell(psiCell: JupyterCell, cellDistanceFromTheTop: Int) {
      val cellY = editor.offsetToXY(psiCell.textOffset).y
      editor.scrollingModel.scrollVertically(cellY - cellDistanceFromTheTop)
    }

    private fun scrollSourceEditor(project: Project, editor: TextEditor, cellIndex: Int, cellDistanceFromTheTop: Int) {
      ApplicationManager.getApplication().invokeLater {
        if (editor.editor.isDisposed) return@invokeLater
        // If the document is uncommitted the request is dropped, not retried.
        if (!PsiDocumentManager.getInstance(project).isCommitted(editor.editor.document)) return@invokeLater

        val cell = getIndexedCell(project, editor, cellIndex)
        if (cell != null) {
          highlightCell(editor, cell)
          if (JupyterSettings.instance.autoscrollToSource) {
            // Multiplying is the inverse of the division in scrollPreview: 80 × 1.5 gives back 120
            // editor pixels.
            val fromTheTop = (cellDistanceFromTheTop * getScaleFactor()).toInt()
            scrollToCell(cell.cell, fromTheTop)
          }
        }
      }
    }

    private fun addCaretListener(view: JupyterPreviewHtmlPanelView) =
      editor.caretModel.addCaretListener(object : CaretListener {
        override fun caretPositionChanged(e: CaretEvent) {
          // Secondary carets neither highlight nor scroll.
          if (editor.caretModel.primaryCaret != e.caret) return

          // Captured here because the commit callback may run after further caret moves.
          val position = LogicalPosition(e.newPosition.line, e.newPosition.column)
          // Highlight the cell under the new caret position once the document is committed
          PsiDocumentManager.getInstance(project).performForCommittedDocument(editor.document) {
            getIndexedJupyterCellByOffset(project, textEditor, editor.logicalPositionToOffset(position))
              ?.let { highlightCell(textEditor, it) }
          }

          // Scrolls the preview on every primary caret move, separately from the deferred
          // highlight.
          scrollPreview(view, project, textEditor, e.newPosition)
        }
      }, this)

    private fun addScrollingListener(view: JupyterPreviewHtmlPanelView) {
      val listener = object : VisibleAreaListener {
        override fun visibleAreaChanged(e: VisibleAreaEvent) {
          // The preview is synced only while the editor's content has focus; scrolls made while
          // focus is elsewhere, such as those from scrollToCell, send nothing back.
          if (!editor.isDisposed && editor.contentComponent.isFocusOwner) {
            scrollPreview(view, project, textEditor, e.editor.caretModel.currentCaret.logicalPosition)
          }
        }
      }
      editor.scrollingModel.addVisibleAreaListener(listener, this)
    }
  }

  /**
   * Uses the given editor directly and registers nothing on UI initialisation; onHeightCalculated
   * may be null.
   */
  class Inlay(project: Project,
              override val editor: Editor,
              val onHeightCalculated: ((Int) -> Unit)?) : JupyterPreviewPanelMode(project) {
    override val kernelConnectedToView = false
  }
}
