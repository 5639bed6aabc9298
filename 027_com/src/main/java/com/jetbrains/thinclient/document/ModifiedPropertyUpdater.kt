/*
 * Refreshes the "modified" state of a file after the document manager updates it. The refresh
 * reaches every open project and every editor showing the file.
 */
package com.jetbrains.thinclient.document

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.VirtualFile

fun updateModifiedProperty(file: VirtualFile) {
  FileDocumentManagerImpl.updateModifiedProperty(file)
  for (project in ProjectManager.getInstance().openProjects) {
    val editors = FileEditorManager.getInstance(project).getAllEditorList(file)
    for (editor in editors) {
      // Only editors that sit inside a TextEditorWithPreview split are touched, and within a split
      // only the TextEditorImpl text half is updated.
      val splitEditor = TextEditorWithPreview.getParentSplitEditor(editor) ?: continue
      val textEditor = splitEditor.textEditor
      if (textEditor is TextEditorImpl) {
        textEditor.updateModifiedProperty()
      }
    }
  }
}
