/*
 * Connects a Jupyter HTML preview view to a notebook and its editor in one of three modes: Inlay,
 * SplitView and OffScreen. Each mode reports which editor it shows, whether a session editor
 * exists, whether the notebook is sent on init and whether scaling applies. onUiInitialised
 * attaches the mode's listeners once the view UI exists. SplitView syncs both ways: caret and
 * scroll moves in the source scroll the preview to the matching cell, and onFocusChanged from the
 * preview highlights and scrolls the source cell. Every listener is registered against the mode as
 * its Disposable, so disposing the mode detaches them.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.intellij.ide.ui.UISettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.event.VisibleAreaEvent
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.LineMarkerRenderer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.jcef.JBCefBrowserBase
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import java.awt.Color
import java.awt.Font
import java.awt.event.MouseWheelListener
import java.beans.PropertyChangeListener
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.IndexedCell
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.editor.getIndexedJupyterCellByOffset
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.SELECTED_CELL
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterChangeListener
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Base for every mode and the Disposable parent of all listener and message-bus registrations made
 * by the subclasses.
 */
abstract class JupyterPreviewPanelMode(
        protected val project: Project,
        val customBrowser: JBCefBrowserBase? = null) : Disposable {
    /**
     * Only OffScreen overrides this to true.
     */
    open val offscreen: Boolean = false
    abstract val scalingSupported: Boolean

    /**
     * Forwards each notebook change event to the view for as long as the mode lives.
     */
    protected fun subscribeToFileChanges(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
        val jupyterChangeListener = object : JupyterChangeListener {
            override fun onEvent(event: JupyterEvent) {
                view.onNotebookChanged(event)
            }
        }
        notebookFile.notebook.addJupyterChangeListener(jupyterChangeListener)
        // Without this removal the notebook would keep a reference to the view after the mode is
        // disposed.
        Disposer.register(this) {
            notebookFile.notebook.removeJupyterChangeListener(jupyterChangeListener)
        }
    }

    /**
     * Always true for SplitView and OffScreen. Inlay starts with null and never assigns it here,
     * so for Inlay this stays false.
     */
    val kernelConnectedToView: Boolean
        get() = editorForSession != null

    abstract val sendNotebookAsInit: Boolean
    abstract val editor: Editor
    abstract val editorForSession: Editor?

    override fun dispose() {
    }

    abstract fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile)

    /**
     * Rescales the view whenever the host editor's font size changes; it subscribes to nothing
     * else.
     */
    class Inlay(project: Project, override val editor: Editor, val onHeightCalculated: ((Int) -> Unit)?) : JupyterPreviewPanelMode(project) {
        override val scalingSupported: Boolean
            get() = true
        override var editorForSession: Editor? = null
            private set
        override var sendNotebookAsInit: Boolean = false
            private set

        override fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
            val editorImplementation = editor as EditorEx
            val propertyChangeListener = PropertyChangeListener { e ->
                if (e.propertyName == "fontSize") {
                    // Deferred so scaling runs later on the UI thread; the new value is assumed to
                    // be an Int.
                    ApplicationManager.getApplication().invokeLater({
                        view.setScaleAccordingToFontSize(e.newValue as Int)
                    }, ModalityState.defaultModalityState())
                }
            }
            editorImplementation.addPropertyChangeListener(propertyChangeListener)
            // Removal is skipped when the editor was disposed first.
            Disposer.register(this) {
                (editorImplementation.takeUnless { editorImplementation.isDisposed })
                        ?.removePropertyChangeListener(propertyChangeListener)
            }
        }
    }

    class SplitView(private val textEditor: TextEditor, project: Project) : JupyterPreviewPanelMode(project) {
        override val scalingSupported: Boolean
            get() = true
        /**
         * Captured once at construction, whereas editor re-reads textEditor.editor on each access.
         */
        override val editorForSession: Editor = textEditor.editor
        override val sendNotebookAsInit: Boolean = true
        override val editor: Editor
            get() = textEditor.editor

        /**
         * Attaches, in order, file changes, caret, scrolling, colour-scheme and Ctrl+wheel zoom
         * listeners.
         */
        override fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
            subscribeToFileChanges(view, notebookFile)
            addCaretListener(view)
            addScrollingListener(view)
            subscribeToEditorColorManager()
            subscribeToMouseWheelZoom(view)
        }

        private fun subscribeToMouseWheelZoom(view: JupyterPreviewHtmlPanelView) {
            // Waits 50 ms before running queued updates, is tied to the view component, and is
            // disposed with this mode.
            val eventQueue = MergingUpdateQueue("JupyterSplitView", 50, true, view.component, this)
            val listener = MouseWheelListener { e ->
                if (e!!.isControlDown) {
                    // All zoom updates share one identity, so the queue merges them
                    eventQueue.queue(object : Update(Unit) {
                        override fun run() {
                            // One notch forward (rotation 1.0) adds 0.1 to the scale; a rotation
                            // of -2.0 subtracts 0.2.
                            view.scale += e.preciseWheelRotation * 0.1
                        }
                    })
                }
            }
            view.component.addMouseWheelListener(listener)
            Disposer.register(this) {
                view.component.removeMouseWheelListener(listener)
            }
        }

        /**
         * Converts editor pixel distances to preview distances: the presentation-mode font scale,
         * else 1. With scale 2, a 200 px editor distance is sent to the preview as 100.
         */
        private val scaleFactor
            get() = if (UISettings.getInstance().presentationMode) {
                JBUIScale.getFontScale(UISettings.getInstance().presentationModeFontSize)
            } else {
                1f
            }

        private fun subscribeToEditorColorManager() {
            // The connection is bound to this mode, so it ends on dispose. After a scheme change,
            // the cell under the primary caret is highlighted again with the new scheme's
            // SELECTED_CELL colours.
            project.messageBus.connect(this)
                    .subscribe(EditorColorsManager.TOPIC, EditorColorsListener {
                        getIndexedJupyterCellByOffset(project, textEditor,
                                textEditor.editor.caretModel.primaryCaret.logicalPosition.let { caretPosition ->
                                    textEditor.editor.logicalPositionToOffset(caretPosition)
                                })?.let { highlightCell(textEditor, it) }
                    })
        }

        /**
         * Clears every highlighter in the editor's markup model, not just the previous cell's,
         * then redraws fill and gutter mark.
         */
        private fun highlightCell(editor: TextEditor, indexedCell: IndexedCell) {
            val startOffset = indexedCell.cell.textRange.startOffset
            // One less than the exclusive end, so the highlighted range stays off the line that
            // begins at that end offset.
            val endOffset = indexedCell.cell.textRange.endOffset - 1

            editor.editor.run {
                markupModel.removeAllHighlighters()
                val selectedCellForegroundColor = colorsScheme.getAttributes(SELECTED_CELL).foregroundColor
                val selectedCellBackgroundColor = colorsScheme.getAttributes(SELECTED_CELL).backgroundColor

                // Each part is drawn only when its colour exists in the scheme and its setting is
                // on.
                selectedCellBackgroundColor?.let {
                    if (JupyterSettings.getInstance().fillSelectedCellInSourceView) {
                        fillCellArea(this, startOffset, endOffset, selectedCellBackgroundColor)
                    }
                }

                selectedCellForegroundColor?.let {
                    if (JupyterSettings.getInstance().addGutterMarkForSelectedCellInSourceView) {
                        addMarkInGutter(this, startOffset, endOffset, selectedCellForegroundColor)
                    }
                }
            }
        }

        private fun fillCellArea(editor: Editor, startOffset: Int, endOffset: Int, color: Color) {
            // Sets only a background colour, with a rounded-box effect and no effect colour,
            // across every line the range touches.
            editor.markupModel.addRangeHighlighter(
                    startOffset,
                    endOffset,
                    3001,
                    TextAttributes(null, color, null, EffectType.ROUNDED_BOX, Font.PLAIN),
                    HighlighterTargetArea.LINES_IN_RANGE)
        }

        private fun addMarkInGutter(editor: Editor, startOffset: Int, endOffset: Int, color: Color) {
            val deepness = 0
            val thickness = 1
            // Carries no text attributes; it exists only to hold the gutter renderer below.
            val highlighter = editor.markupModel.addRangeHighlighter(
                    null,
                    startOffset,
                    endOffset,
                    0,
                    HighlighterTargetArea.LINES_IN_RANGE)

            // Draws a vertical bar of the given thickness along the cell's lines
            highlighter.setLineMarkerRenderer(LineMarkerRenderer { _, g, r ->
                g.color = color
                // With deepness 0 and thickness 1, this is a 1 px bar at the left edge of the
                // gutter area.
                g.fillRect(r.x + deepness, r.y, thickness, r.height)
            })
        }

        /**
         * Offset and visible top are read now, before waiting for the document to be committed.
         * The cell lookup then runs on the committed PSI. Example: cell start at y 500 and visible
         * top at 300 give 200, divided by scaleFactor before being sent.
         */
        private fun scrollPreview(view: JupyterPreviewHtmlPanelView, project: Project, editor: TextEditor, caretPosition: LogicalPosition) {
            val offset = editor.editor.logicalPositionToOffset(caretPosition)
            val visibleArea = editor.editor.scrollingModel.visibleArea
            val editorY = visibleArea.location.y
            // Stops when the text editor has no file.
            editor.file ?: return
            val psiDocumentManager = PsiDocumentManager.getInstance(project)
            psiDocumentManager.performForCommittedDocument(editor.editor.document, Runnable {
                // The callback may run after a delay, by which time the editor can be disposed.
                if (editor.editor.isDisposed) return@Runnable
                val indexedCell: IndexedCell = getIndexedJupyterCellByOffset(project, editor, offset) ?: return@Runnable
                val activeCellOffset = indexedCell.cell.textOffset

                val allCellsAboveHeight = editor.editor.offsetToXY(activeCellOffset).y - editorY
                view.scrollPreview(indexedCell.cellIndex, (allCellsAboveHeight / scaleFactor).toInt())
            })
        }

        /**
         * Entry point for the preview reporting its focused cell. The work is deferred here and
         * again inside scrollSourceEditor.
         */
        fun onFocusChanged(cellIndex: Int, cellDistanceFromTheTop: Int) {
            ApplicationManager.getApplication().invokeLater {
                scrollSourceEditor(project, textEditor, cellIndex, cellDistanceFromTheTop)
            }
        }

        private fun getIndexedCell(project: Project, editor: TextEditor, cellIndex: Int): IndexedCell? {
            val cells = getCells(project, editor) ?: return null
            // The last flag is true only for the final cell; the cell at that index is cast to
            // JupyterPsiCell.
            return IndexedCell(cellIndex, cells[cellIndex] as JupyterPsiCell, cellIndex == cells.size - 1)
        }

        private fun scrollToCell(psiCell: JupyterPsiCell, cellDistanceFromTheTop: Int) {
            // Uses this mode's editor. The cell start lands cellDistanceFromTheTop px below the
            // visible top: y 800 with distance 100 scrolls to 700.
            val y = editor.offsetToXY(psiCell.textOffset).y
            editor.scrollingModel.scrollVertically(y - cellDistanceFromTheTop)
        }

        private fun scrollSourceEditor(project: Project, editor: TextEditor, cellIndex: Int, cellDistanceFromTheTop: Int) {
            ApplicationManager.getApplication().invokeLater {
                if (editor.editor.isDisposed) {
                    return@invokeLater
                }
                val psiDocumentManager = PsiDocumentManager.getInstance(project)
                // Unlike scrollPreview, this does not wait for a commit; an uncommitted document
                // drops the request.
                if (!psiDocumentManager.isCommitted(editor.editor.document)) {
                    return@invokeLater
                }
                getIndexedCell(project, editor, cellIndex)?.let {
                    highlightCell(editor, it)
                    if (JupyterSettings.getInstance().autoscrollToSource) {
                        // Multiplies by scaleFactor, reversing the division in scrollPreview.
                        scrollToCell(it.cell, (cellDistanceFromTheTop * scaleFactor).toInt())
                    }
                }
            }
        }


        private fun addCaretListener(view: JupyterPreviewHtmlPanelView) {
            object : CaretListener {
                override fun caretPositionChanged(event: CaretEvent) {
                    scrollPreview(view, project, textEditor, event.newPosition)
                }
            }.let {
                // Registered with this mode as parent, so it is removed on dispose.
                editor.caretModel.addCaretListener(it, this)
            }
        }

        private fun addScrollingListener(view: JupyterPreviewHtmlPanelView) {
            val listener = object : VisibleAreaListener {
                override fun visibleAreaChanged(e: VisibleAreaEvent) {
                    if (editor.isDisposed) return
                    val component = editor.contentComponent
                    // Acts only while the source editor has focus. Visible-area changes made while
                    // focus is elsewhere, such as scrollToCell driven from the preview, therefore
                    // do not scroll the preview back.
                    if (!component.isFocusOwner) return

                    scrollPreview(view, project, textEditor, e.editor.caretModel.currentCaret.logicalPosition)
                }
            }
            editor.scrollingModel.addVisibleAreaListener(listener, this)
        }
    }

    /**
     * Renders without a visible editor pane. Scaling stays off, the given editor also serves as
     * the session editor, and only notebook changes reach the view.
     */
    class OffScreen(project: Project, override val editor: Editor) : JupyterPreviewPanelMode(project) {
        override var scalingSupported: Boolean = false
            private set
        override val editorForSession: Editor = editor
        override val sendNotebookAsInit: Boolean = true
        override val offscreen: Boolean = true

        override fun onUiInitialised(view: JupyterPreviewHtmlPanelView, notebookFile: NotebookVirtualFile) {
            subscribeToFileChanges(view, notebookFile)
        }
    }
}
