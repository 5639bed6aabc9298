package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.DocumentEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileWithId
import com.intellij.psi.PsiDocumentManager

import org.jetbrains.plugins.notebooks.core.impl.editor.NotebookOutputListener
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem.Companion.notebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.getAllEditorsByJupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.NotebookChanged

fun propagateChange(file: VirtualFile) {
  // Only files with a persistent id can be looked up in the notebook file system's cache. Any
  // other file is ignored.
  if (file !is VirtualFileWithId) return
  val sourceFile = notebookVirtualFileSystem.getCached(file) ?: return
  val sourceDocument = FileDocumentManager.getInstance().getDocument(sourceFile.file) as? DocumentEx ?: return
  val project = ProjectLocator.getInstance().guessProjectForFile(file) ?: return
  // Here we're getting all the editors that use the source notebook file (within the project).
  // It doesn't matter for which virtual file the editor was created, as we want to replace the content of ALL editors of this source notebook file.
  val editors = getAllEditorsByJupyterVirtualFile(project, sourceFile)

  // Stop before touching the document or notebook state when the project is not initialized. The
  // situation is only logged.
  if (!project.isInitialized) {
    logger<JupyterOriginEventHandler>().error(
      """
          Unexpected change of the file $file
          Source document is $sourceDocument
          Source file is $sourceFile
          Editors are $editors
          Project is $project
          Project.isOpen = ${project.isOpen}
          Project.isDisposed = ${project.isDisposed}
          """.trimIndent())
    return
  }

  // A null parse result throws here, so nothing is propagated for a file that cannot be parsed.
  val updatedNotebook = JupyterNotebookBase.createJupyterNotebook(file.inputStream.reader())!!

  propagateChange(file, sourceFile, sourceDocument, editors, project, updatedNotebook)
}

fun propagateChange(
  file: VirtualFile,
  sourceFile: BackedNotebookVirtualFile,
  sourceDocument: DocumentEx,
  editors: Collection<Editor>,
  project: Project,
  updatedNotebook: JupyterNotebookBase,
) {
  val originalNotebook = getNotebook(sourceFile)
  
  // Move the listeners to the new notebook so subscribers keep getting events after the swap.
  // Clearing them on the old notebook stops it from notifying as well.
  originalNotebook.jupyterChangeListeners.forEach { updatedNotebook.addJupyterChangeListener(it) }
  originalNotebook.removeAllJupyterChangeListeners()
  
  WriteCommandAction.writeCommandAction(project).withName(JupyterBundle.message("action.JupyterLoadNotebookFromDisk.text")).run<Exception> {
    sourceDocument.setText(updatedNotebook.asSource())
    // this hack is needed in order to make the file non-guilty in vfs for IDE not to ask the user whether
    // to keep changes or take files from disk
    sourceDocument.modificationStamp = file.modificationStamp
  }

  // setNotebook has not run yet, so getNotebook still returns the previous notebook here. A cell
  // count mismatch is only logged, and propagation continues.
  if (getNotebook(sourceFile).cells.size != updatedNotebook.cells.size) {
    // I assume the notebook is corrupted then
    @Suppress("LoggingSimilarMessage")
    logger<NotebookOriginToSourceChangePropagator>().error(
      "Jupyter Notebook outputs are corrupted: ${updatedNotebook.cells.size} from file, ${getNotebook(sourceFile).cells.size} expected")
  }

  setNotebook(sourceFile, updatedNotebook)

  // Commit first so PSI matches the new text before the change listeners and output listeners run.
  PsiDocumentManager.getInstance(project).commitDocument(sourceDocument)
  
  updatedNotebook.notifyListeners(NotebookChanged(updatedNotebook))
  val listener: NotebookOutputListener = project.messageBus.syncPublisher(NotebookOutputListener.TOPIC)
  // Every editor of the source notebook is told, whichever virtual file it was opened for.
  for (editor in editors) {
    listener.allOutputsUpdated(editor)
  }

  // Marked unmodified only after the document associated with the source file has been updated.
  notebookVirtualFileSystem.markUnmodified(sourceFile)
}
