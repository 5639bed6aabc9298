/*
 * Shows an action toolbar above each code cell of a Jupyter notebook editor as a component inlay.
 * Factory runs once per cell interval and yields nothing unless the file is a JupyterFile and the
 * cell-toolbar setting is on. For a code cell it reuses a controller already anchored at the same
 * offset or creates a new one. The controller builds a panel whose toolbar comes from the
 * "JupyterCellToolbarLeft" group, with every plain action wrapped and DefaultActionGroups rebuilt.
 * It also adds a gutter line marker over the cell, tied to the inlay's id.
 */
package org.jetbrains.plugins.notebooks.editor.ui

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.RangeMarkerEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.psi.PsiDocumentManager
import java.awt.Cursor
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Rectangle
import java.util.ListIterator
import javax.swing.BoxLayout
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.editor.MoveCaretClickHandler
import org.jetbrains.plugins.notebooks.editor.actions.InlayToolbarActionWrapper
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettings
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterFile
import org.jetbrains.plugins.notebooks.ui.SteadyUIPanel
import org.jetbrains.plugins.notebooks.ui.visualization.NotebookCellToolbarGutterLineMarkerRenderer
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.visualization.NotebookCellInlayController
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.ui.addComponentInlay

class CellToolbarInlayController private constructor(val editor: EditorImpl, override val factory: Factory, lines: IntRange) : NotebookCellInlayController, EditorCustomElementRenderer {
  override val inlay: Inlay<*>

  /**
   * The inlay val gets its only value here, while the panel is built, so it is set once the
   * constructor finishes. It sits above the anchor offset and, through isRelatedToPrecedingText,
   * stays bound to the text before it.
   */
  private val panel = JupyterCellToolbarPanel(editor).also { panel ->
    inlay = editor.addComponentInlay(panel,
      showAbove = true,
      relatesToPrecedingText = isRelatedToPrecedingText,
      priority = getNotebookAppearance(editor).JUPYTER_CELL_TOOLBAR_INLAY_PRIORITY,
      offset = offset(editor.document, lines),
    )
  }

  /**
   * Follows the visible area width, so the inlay spans the viewport whatever the line length.
   */
  override fun calcWidthInPixels(inlay: Inlay<*>): Int {
    return inlay.editor.scrollingModel.visibleArea.width
  }

  /**
   * Matches the panel's toolbar row plus the spacer panel added in its init block.
   */
  override fun calcHeightInPixels(inlay: Inlay<*>): Int {
    with(getNotebookAppearance(editor)) {
      return INNER_CELL_TOOLBAR_HEIGHT + SPACE_BELOW_CELL_TOOLBAR
    }
  }

  /**
   * Nothing is drawn here; the embedded Swing component paints itself.
   */
  override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) = Unit

  override fun paintGutter(editor: EditorImpl, g: Graphics, r: Rectangle, interval: NotebookCellLines.Interval) {

  }

  override fun createGutterRendererLineMarker(editor: EditorEx, interval: NotebookCellLines.Interval) {
    val start = editor.document.getLineStartOffset(interval.lines.first)
    val end = editor.document.getLineEndOffset(interval.lines.last)
    editor.markupModel.addRangeHighlighterAndChangeAttributes(null, start, end, 900,
                                                              HighlighterTargetArea.LINES_IN_RANGE, false) {
      it.lineMarkerRenderer = NotebookCellToolbarGutterLineMarkerRenderer(it, (inlay as RangeMarkerEx).id)
    }
  }

  class Factory : NotebookCellInlayController.Factory {
    override fun compute(
      editor: EditorImpl,
      currentControllers: Collection<NotebookCellInlayController>,
      intervalIterator: ListIterator<NotebookCellLines.Interval>,
    ): NotebookCellInlayController? {
      // Yields null when there is no project, no PSI file, or the file is not a JupyterFile.
      editor.project?.let { PsiDocumentManager.getInstance(it)?.getPsiFile(editor.document) } as? JupyterFile ?: return null
      if (!JupyterDSSettings.getInstance().isCellToolbarShown) return null

      // Consumes exactly one interval, so the iterator must have a next element.
      val interval = intervalIterator.next()
      return when (interval.type) {
        NotebookCellLines.CellType.CODE -> {
          // Reuse needs the same relatesToPrecedingText flag and the same computed offset. A match
          // keeps its existing inlay; otherwise a new controller adds one.
          currentControllers.asSequence().filterIsInstance<CellToolbarInlayController>().firstOrNull {
            it.inlay.isRelatedToPrecedingText && it.inlay.offset == offset(editor.document, interval.lines)
          } ?: CellToolbarInlayController(editor, this, interval.lines)
        }
        // Markdown and raw cells get no toolbar.
        NotebookCellLines.CellType.MARKDOWN, NotebookCellLines.CellType.RAW -> {
          null
        }
      }
    }
  }

  inner class JupyterCellToolbarPanel(editor: EditorImpl) : SteadyUIPanel(JupyterCellToolbarPanelUI(editor, this@CellToolbarInlayController)) {

    private val toolbar: ActionToolbar = createToolbar()
    init {
      // Transparency lets the editor background show through the toolbar area.
      isOpaque = false
      toolbar.component.isOpaque = false
      val appearance = getNotebookAppearance(editor)
      layout = BoxLayout(this, BoxLayout.PAGE_AXIS)
      add(toolbar.component)

      toolbar.component.cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)
      // A 1-pixel-wide spacer of SPACE_BELOW_CELL_TOOLBAR height. Clicks on it go to
      // MoveCaretClickHandler.
      add(JPanel().apply {
        isOpaque = false
        preferredSize = Dimension(1, appearance.SPACE_BELOW_CELL_TOOLBAR)
        addMouseListener(MoveCaretClickHandler())
      })
    }

    private fun createToolbarActionGroup(): ActionGroup {
      val cellToolbarActionGroup = ActionManager.getInstance().getAction("JupyterCellToolbarLeft")

      val lineAction = wrapAction(cellToolbarActionGroup)
      // A single non-group result is put into a group, because the toolbar takes an ActionGroup.
      return if (lineAction is ActionGroup) lineAction else DefaultActionGroup(lineAction)
    }

    /**
     * Works recursively. Separators pass through unchanged. A DefaultActionGroup is rebuilt with
     * wrapped children, keeping its popup flag, icon, text and description, and its dropdown arrow
     * is hidden. Any other action, including other group types, is wrapped. Example: [A,
     * Separator, Group[B]] becomes [Wrapper(A), Separator, Group[Wrapper(B)]].
     */
    private fun wrapAction(action: AnAction): AnAction {
      if (action is Separator)
        return action
      return if (action is DefaultActionGroup) {
        // Children are read without an event.
        val children = action.getChildren(null, ActionManager.getInstance())
        val wrappedActions = children.map { wrapAction(it) }.toList()
        DefaultActionGroup(wrappedActions).apply {
          isPopup = action.isPopup
          val presentation: Presentation = templatePresentation
          presentation.putClientProperty(ActionButton.HIDE_DROPDOWN_ICON, true)
          presentation.icon = action.templatePresentation.icon
          presentation.text = action.templatePresentation.text
          presentation.description = action.templatePresentation.description
        }
      }
      else {
        InlayToolbarActionWrapper(action)
      }
    }

    private fun createToolbar(): ActionToolbar {
      // Horizontal toolbar registered under the "EditorTab" place.
      val toolbar = ActionManager.getInstance().createActionToolbar("EditorTab", createToolbarActionGroup(), true)
      return toolbar
    }
  }

  companion object {
    /**
     * Used both when adding the inlay and when matching in Factory, so reuse only finds inlays
     * created this way.
     */
    private const val isRelatedToPrecedingText = true
    /**
     * Points one past the end of the cell's first line, clamped to the text length. If the first
     * line ends at 20 in a longer text, the result is 21. If the text is 20 long, the result is
     * 20.
     */
    private fun offset(document: Document, codeLines: IntRange) = minOf(document.getLineEndOffset(codeLines.first) + 1, document.textLength)

  }
}
