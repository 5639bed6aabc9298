/*
 * Sets up a notebook editor's gutter to show an execution count beside each code cell. install
 * configures the gutter and installs the notebook view. It then subscribes to output,
 * cell-execution, look-and-feel, notebook-settings and gutter-icon events. Each event either
 * rebuilds the count highlighters through putHighlighters or recomputes the reserved right gutter
 * width through resizeReservedSpace. putHighlighters first removes the highlighters it made
 * earlier, so repeated calls replace markers rather than stacking them.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.application.options.editor.EditorOptionsListener
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import java.awt.Font
import java.awt.font.FontRenderContext
import kotlin.math.max
import kotlin.math.roundToInt
import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.editor.settings.JUPYTER_DS_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.editor.settings.JupyterDSSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import org.jetbrains.plugins.notebooks.ui.editor.DefaultNotebookEditorAppearance
import org.jetbrains.plugins.notebooks.ui.visualization.getNotebookAppearance
import org.jetbrains.plugins.notebooks.ui.visualization.installNotebookEditorView
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import org.jetbrains.plugins.notebooks.visualization.NotebookGutterLineMarkerManager
import org.jetbrains.plugins.notebooks.visualization.NotebookIntervalPointer
import org.jetbrains.plugins.notebooks.visualization.addEditorDocumentListener

class JupyterNotebookGutterManager {
  companion object {
    /**
     * Only the output, look-and-feel, settings and gutter-icon subscriptions are bound to the
     * editor's disposable, so they end when the editor is released.
     */
    fun install(editor: EditorEx) {
      val gutterComponent = editor.gutterComponentEx
      gutterComponent.setForceShowRightFreePaintersArea(true)
      gutterComponent.setPaintBackground(false)

      installNotebookEditorView(editor)

      initLineMarkers(editor)

      NotebookGutterLineMarkerManager.install(editor)

      // Output events for any notebook editor in the project refresh this editor, because the
      // handler ignores its notebookEditor argument. The rebuild and repaint are deferred with
      // invokeLater.
      editor.project?.messageBus?.connect((editor as EditorImpl).disposable)?.subscribe(NotebookOutputListener.TOPIC,
        object : NotebookOutputListener {
          override fun allOutputsUpdated(notebookEditor: Editor) = outputUpdated(editor)
          override fun outputUpdated(notebookEditor: Editor, pointer: NotebookIntervalPointer) = outputUpdated(editor)
          private fun outputUpdated(notebookEditor: EditorEx) {
            invokeLater {
              putHighlighters(notebookEditor)
              editor.gutterComponentEx.repaint()
            }
          }
        })

      // Reserves the width once at install. Each later event recomputes it and revalidates the
      // gutter so the new width is laid out.
      resizeReservedSpace(editor)

      ApplicationManager.getApplication().messageBus.connect((editor as EditorImpl).disposable).apply {
        subscribe(LafManagerListener.TOPIC, LafManagerListener {
          resizeReservedSpace(editor)
          gutterComponent.revalidate()
        })

        subscribe(JUPYTER_DS_SETTINGS_TOPIC, JupyterDSSettingsChangeListener { _, _ ->

          resizeReservedSpace(editor)
          gutterComponent.revalidate()
        })
        subscribe(EditorOptionsListener.GUTTER_ICONS_CONFIGURABLE_TOPIC, EditorOptionsListener {
          resizeReservedSpace(editor)
          gutterComponent.revalidate()
        })
      }
    }

    private fun initLineMarkers(editor: EditorEx) {
      editor.addEditorDocumentListener(object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
          putHighlighters(editor)
        }
      })

      // Counts change both when a run starts and when it ends, so both events rebuild the
      // highlighters, deferred with invokeLater.
      editor.project?.messageBus?.connect()?.subscribe(JupyterCellExecutionListener.TOPIC, object : JupyterCellExecutionListener {
        override fun executionStarted(task: JupyterExecutionTask) {
          invokeLater { putHighlighters(editor) }
        }

        override fun executionFinished(notebookVirtualFile: VirtualFile) {
          invokeLater { putHighlighters(editor) }
        }
      })

      // This first pass shows the counts before any edit or run happens.
      putHighlighters(editor)
    }

    fun putHighlighters(editor: EditorEx) {
      // Diff editors never get execution-count markers.
      if (editor.editorKind == EditorKind.DIFF) return

      // Removal happens before the appearance check, so turning execution counts off clears the
      // markers that are already shown.
      val highlighters = editor.markupModel.allHighlighters.filter { it.lineMarkerRenderer is InputExecutionCountGutterRenderer }
      highlighters.forEach {
        editor.markupModel.removeHighlighter(it)
      }

      if (!editor.getNotebookAppearance().shouldShowExecutionCounts()) {
        return // ignore creating highlighters
      }

      val notebookCellLines = NotebookCellLines.get(editor)
      // The provider is found from the PSI file's language. If there is no project, no PSI file or
      // no provider, the method returns with the old markers already removed.
      val executionCountProvider = editor.project?.let { PsiDocumentManager.getInstance(it) }?.getPsiFile(editor.document)?.language?.let {
        NotebookCellExecutionCountProvider.forLanguage(it)
      } ?: return

      notebookCellLines.intervals.forEach {
        if (it.type == NotebookCellLines.CellType.CODE) {
          // The range runs from the start of the cell's first line to the end of its last line. It
          // has null attributes on layer 901, so only the gutter renderer is visible.
          val startOffset = editor.document.getLineStartOffset(it.lines.first)
          val endOffset = editor.document.getLineEndOffset(it.lines.last)
          val executionCount: String? = executionCountProvider.getCellExecutionCount(editor, it.ordinal)?.toString()
          val highlighter = editor.markupModel.addRangeHighlighter(null, startOffset, endOffset, 901, HighlighterTargetArea.LINES_IN_RANGE)
          // A cell with no count from the provider, such as one that was never run, shows "_".
          highlighter.lineMarkerRenderer = InputExecutionCountGutterRenderer(it.lines, executionCount ?: "_")
        }
      }
    }

    private fun resizeReservedSpace(editor: EditorEx) = editor.run {
      val areGutterIconsShown = settings.areGutterIconsShown()
      val font = editor.font
      // The width is the rounded bounds of "99999" in the gutter font, plus 24 when gutter icons
      // are hidden, plus a fixed extra width. For example, if the text measures 40.4, then with
      // icons hidden the width is 40 + 24 + the extra width.
      val rightFreePaintersAreaWidth = font.getStringBounds("99999", FontRenderContext(null, false, false)).width.roundToInt() +
                                       (if (areGutterIconsShown) 0 else 24) +
                                       DefaultNotebookEditorAppearance.EXTRA_GUTTER_AREA_WIDTH_EXECUTION_COUNT
      gutterComponentEx.apply {
        setForceShowRightFreePaintersArea(true)
        setRightFreePaintersAreaWidth(rightFreePaintersAreaWidth)
      }
    }

    private val Editor.font: Font
      get() = colorsScheme.getFont(EditorFontType.PLAIN).let {
        // The font is one point smaller than the scheme's plain font, with a floor of 1. For
        // example, 13 becomes 12 and 1.5 becomes 1.
        it.deriveFont(max(1f, it.size2D - 1))
      }
  }
}
