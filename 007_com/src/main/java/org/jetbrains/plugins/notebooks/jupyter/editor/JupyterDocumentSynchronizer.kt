/*
 * Mirrors edits of a Jupyter notebook's JSON file into the notebook model behind its editor: each
 * change is parsed into a fresh notebook that replaces the old one. JupyterModificationManager,
 * shared with JupyterModelChangeListener, marks the direction of each write so neither side echoes
 * the other's changes.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.components.ProjectComponent
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged

/**
 * When user edits the origin file, basically a notebook in JSON form, that information should be forwarded to all listeners of the notebook
 */
class JupyterDocumentSynchronizer(private val project: Project) : ProjectComponent, DocumentListener {
  override fun projectOpened() {
    // Passing the project as parent disposable removes the listener when the project is disposed.
    EditorFactory.getInstance().eventMulticaster.addDocumentListener(this, project)
  }

  override fun documentChanged(event: DocumentEvent) {
    val originDocument = event.document
    if (originDocument !is DocumentEx) return

    val file = FileDocumentManager.getInstance().getFile(originDocument) ?: return
    if (!isOriginFile(file)) {
      return
    }

    ApplicationManagerEx.getApplicationEx().assertIsDispatchThread()

    val modificationManager = JupyterModificationManager.getInstance()
    WriteAction.run<Throwable> {
      // FORWARD means JupyterModelChangeListener is writing this file from the model, so reparsing
      // would loop back.
      if (modificationManager.isBeingModified(file) == JupyterModificationManager.ModificationDirection.FORWARD) return@run // avoid a loop
      val sourceDocument = getDocumentByOriginalVirtualFile(file) ?: return@run

      val sourceFile = FileDocumentManager.getInstance().getFile(sourceDocument) as? NotebookVirtualFile ?: return@run

      val originalNotebook = sourceFile.notebook

      val text = originDocument.text
      // Text that does not parse ends the sync, leaving the model and editor document unchanged.
      val newNotebook = JupyterNotebookBase.createJupyterNotebook(text.reader()) ?: return@run
      // Model listeners are not carried over, so notifying the new notebook below does not write
      // the JSON back into the origin file.
      originalNotebook.getJupyterChangeListeners()
        .filterNot { it is JupyterModelChangeListener }
        .forEach { newNotebook.addJupyterChangeListener(it) }

      originalNotebook.removeAllJupyterChangeListeners()
      // REVERSE makes JupyterModelChangeListener skip this file while the editor document is
      // rewritten and listeners run.
      modificationManager.acquireModificationLock(file, JupyterModificationManager.ModificationDirection.REVERSE)
      sourceDocument.setText(newNotebook.asSource())
      newNotebook.notifyListeners(NotebookChanged(newNotebook))
      modificationManager.releaseModificationLock(file)

      sourceFile.notebook = newNotebook
    }
  }

  private fun isOriginFile(file: VirtualFile): Boolean =
    file.fileType == JupyterFileType && file !is BackedVirtualFile
}
