/*
 * Handles a backend request to open a file with focus. It opens the file through the editor
 * manager with options copied from the request, and maps the model's open mode through the binder.
 * When the file is not among the selected files, selection pumping for the composite is disallowed
 * before the file is opened.
 */
package com.jetbrains.thinclient.editors

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.OpenWithFocusRequest
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rdclient.client.getFrontendProjectSession

internal class SubscribeOpenRequestLambda(private val project: Project, private val compositeId: RdFileEditorCompositeId, private val request: OpenWithFocusRequest, private val file: VirtualFile, private val binder: FrontendOwnedFileEditorSplitBinderImpl) {
  operator fun invoke() {
    val fileEditorManager = FileEditorManagerEx.getInstanceEx(project)
    // This check must run before openFile, which may itself make the file selected and hide that
    // it was not open.
    if (fileEditorManager.selectedFiles.none { it == file }) {
      // don't perform selection pumping when the editor is not open
      FrontendFileEditorHost.getInstance(project.getFrontendProjectSession()).disallowSelectionPumping(compositeId, request.selectAsCurrent)
    }
    // openMode is mapped only when the request carries one; a null mode passes through as null.
    fileEditorManager.openFile(file, null, FileEditorOpenOptions(
      request.selectAsCurrent,
      true,
      requestFocus = request.requestFocus,
      isSingletonEditorInWindow = request.isSingletonEditorInWindow,
      isPinned = request.isPinned,
      openMode = request.openMode?.let(binder::fromModel),
      forceFocus = request.forceFocus
    ))
  }
}
