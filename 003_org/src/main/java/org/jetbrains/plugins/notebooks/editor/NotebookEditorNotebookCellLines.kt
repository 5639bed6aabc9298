/*
 * Compares the cell lines' modification stamp before and after each document change and schedules
 * a PSI commit of the document when the stamp differs. install is the only way to create an
 * instance.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines
import kotlin.jvm.JvmStatic

/**
 * Commits the editor document to PSI after each document change that modified [NotebookCellLines].
 */
class NotebookEditorNotebookCellLines private constructor(private val editor: EditorImpl) {
  private val psiDocumentManager = editor.project?.let { PsiDocumentManager.getInstance(it) }

  private val documentListener = object : DocumentListener {
    val document = editor.document

    private var lastModificationStamp = 0L

    private val notebookCellLines = NotebookCellLines.get(editor)

    override fun beforeDocumentChange(event: DocumentEvent) {
      // The stamp is captured before the change so documentChanged can tell whether this edit
      // altered the cell structure.
      lastModificationStamp = notebookCellLines.modificationStamp
    }

    override fun documentChanged(event: DocumentEvent) {
      if (notebookCellLines.modificationStamp != lastModificationStamp) {
        // The commit is deferred with invokeLater rather than run inside the change notification.
        invokeLater {
          psiDocumentManager!!.commitDocument(document)
        }
      }
    }
  }

  private fun initialize() {
    // Without a project there is no PsiDocumentManager, so the listener is never added and
    // documentChanged runs only when the manager exists.
    if (psiDocumentManager != null) {
      editor.document.addDocumentListener(documentListener, editor.disposable)
    }
  }

  companion object {
    @JvmStatic
    fun install(editor: EditorImpl) {
      NotebookEditorNotebookCellLines(editor).initialize()
    }
  }
}
