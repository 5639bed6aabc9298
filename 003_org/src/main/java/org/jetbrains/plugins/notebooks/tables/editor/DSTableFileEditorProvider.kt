/*
 * Makes the IDE open each DSTableVirtualFile, and no other file, in a DSTableFileEditor.
 * HIDE_DEFAULT_EDITOR keeps the platform's default editor from appearing beside it, and DumbAware
 * lets it open during indexing.
 */
package org.jetbrains.plugins.notebooks.tables.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DSTableFileEditorProvider : FileEditorProvider, DumbAware {
  private val EDITOR_TYPE_ID = "DSTableFileEditor"

  override fun accept(project: Project, file: VirtualFile) = file is DSTableVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = DSTableFileEditor(project, file as DSTableVirtualFile)

  override fun getEditorTypeId(): String = EDITOR_TYPE_ID

  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR
}
