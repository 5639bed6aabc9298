/*
 * Collects all editors that show a Jupyter notebook and tells them when a cell's output is
 * cleared. Editors come from file editors opened on the file and on its origin file, plus an
 * optional console editor kept in the file's user data. onOutputCleared gets the cell's interval
 * pointer from the first editor and notifies every editor.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.originFile
import org.jetbrains.plugins.notebooks.editor.getIntervalPointer
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterFileEditor

fun getAllEditorsByJupyterVirtualFile(project: Project, notebookVirtualFile: VirtualFile): List<Editor> {
  val fileEditorManager = FileEditorManager.getInstance(project)
  // Set union drops an editor that is open on both the file and its origin file.
  val result = (fileEditorManager.getAllEditors(notebookVirtualFile.originFile).toMutableSet() +
                fileEditorManager.getAllEditors(notebookVirtualFile).toMutableSet())
    .mapNotNull { it as? JupyterFileEditor }
    .map { it.editor }

  // With no console editor stored, only the file editors are returned.
  val jupyterConsoleEditor = notebookVirtualFile.getUserData(JUPYTER_EDITOR_KEY) ?: return result
  return result + listOf(jupyterConsoleEditor)
}

fun onOutputCleared(notebookVirtualFile: VirtualFile, project: Project, cellIndex: Int) {
  val allEditors = getAllEditorsByJupyterVirtualFile(project, notebookVirtualFile)
  val editor = allEditors.firstOrNull()
  // If no editor is found, this returns without notifying anything.
  val cellPointer = editor?.getIntervalPointer(cellIndex) ?: return

  allEditors.forEach { editor -> editor.notifyOutputChange(cellPointer) }
}
