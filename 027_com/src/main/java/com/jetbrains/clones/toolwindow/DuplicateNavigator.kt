/*
 * Opens the file behind a range marker, moves to the range start and highlights the range. The
 * work is posted to the UI thread with non-modal modality, so the call returns before any
 * navigation takes place. The editor and highlighters from the last navigation are kept, so the
 * next navigation or disposal can remove them and only one highlight shows at a time.
 */
package com.jetbrains.clones.toolwindow

import com.intellij.codeInsight.highlighting.HighlightManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project

internal class DuplicateNavigator(
    private val project: Project
): Disposable {
    private val highlightManager: HighlightManager = HighlightManager.getInstance(project)
    /**
     * addRangeHighlight fills this list and removeHighlighting empties it. It only ever holds
     * highlighters that belong to previousEditor.
     */
    private var previousHighlighters = mutableListOf<RangeHighlighter>()
    private var previousEditor: Editor? = null

    fun highlightAndNavigate(range: RangeMarker?) {
        // A null range means there is nothing to show, so the call does nothing.
        if (range == null) return

        ApplicationManager.getApplication().invokeLater(
            {
                val file = FileDocumentManager.getInstance().getFile(range.document)
                // The marker or the file can become invalid between the call and the deferred run,
                // so both are checked again inside the task.
                if (range.isValid && file != null && file.isValid) {
                    val descriptor = OpenFileDescriptor(
                        project,
                        file,
                        range.startOffset
                    )
                    val editor =
                        FileEditorManager.getInstance(project).openTextEditor(descriptor, false)
                    if (editor != null) {
                        // Old highlights are removed only after a new editor has opened. If the
                        // open fails, the previous highlight stays in place.
                        removeHighlighting()
                        previousEditor = editor
                        // The new highlighters are added to previousHighlighters so they can be
                        // removed later.
                        highlightManager.addRangeHighlight(
                            editor,
                            range.startOffset,
                            range.endOffset,
                            EditorColors.SEARCH_RESULT_ATTRIBUTES,
                            false,
                            previousHighlighters
                        )
                    }
                }
            },
            ModalityState.nonModal()
        )
    }

    private fun removeHighlighting() {
        val editor = previousEditor
        if (editor != null) {
            previousHighlighters.forEach {
                highlightManager.removeSegmentHighlighter(editor, it)
            }
        }
        // The list is cleared even when there is no editor, so stale highlighters never carry over
        // to the next editor.
        previousHighlighters.clear()
    }

    override fun dispose() {
        removeHighlighting()
    }
}
