/*
 * FileEditorProvider that accepts every file without needing a read action and creates
 * FrontendOwnedBackendFileEditor placeholders. It reports whatever type id it was constructed
 * with.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

internal class FrontendOwnedBackendFileEditorProvider(private val editorTypeId: String) : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = true

  override fun acceptRequiresReadAction(): Boolean = false

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return FrontendOwnedBackendFileEditor(file)
  }

  override fun getEditorTypeId(): String = editorTypeId

  /**
   * With HIDE_OTHER_EDITORS, the platform hides other providers' editors for the file while this
   * one is open.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_OTHER_EDITORS
}
