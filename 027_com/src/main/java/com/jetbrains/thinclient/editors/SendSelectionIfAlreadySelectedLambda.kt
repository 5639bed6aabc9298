/*
 * Reports a frontend-owned editor's selection to the backend, but only when that exact editor is
 * already the selected editor of the selected file in the current window.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rdclient.client.getFrontendProjectSession

internal class SendSelectionIfAlreadySelectedLambda(private val project: Project, private val file: VirtualFile, private val editor: FileEditor, private val rdEditorId: RdFileEditorId) {
  operator fun invoke() {
    // report the selection only if this editor is already the selected one in the current window
    val selectedEditor = FileEditorManagerEx.getInstanceEx(project).currentWindow?.selectedComposite
    // Matching the file alone is not enough, because one composite may hold several editors for a
    // file, so the selected editor is also compared by identity; a null current window makes the
    // first test false.
    if (selectedEditor?.file == file && selectedEditor.selectedEditor === editor) {
      FrontendFileEditorHost.getInstance(project.getFrontendProjectSession()).sendFrontendOwnedEditorSelection(rdEditorId)
    }
  }
}
