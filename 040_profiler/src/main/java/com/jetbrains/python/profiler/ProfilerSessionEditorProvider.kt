/*
 * Supplies the editor for profiler session virtual files. accept admits only
 * ProfilerSessionVirtualFileImpl instances, createEditor wraps each one in a
 * ProfilerSessionEditor, and disposeEditor releases that editor through Disposer. No per-file
 * editor state is saved or restored.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import org.jdom.Element

class ProfilerSessionEditorProvider : FileEditorProvider, DumbAware {
  override fun getEditorTypeId(): String {
    return "profiler-session-editor"
  }

  override fun getPolicy(): FileEditorPolicy {
    // HIDE_DEFAULT_EDITOR stops the platform's default editor from opening alongside this one for
    // the same file.
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR
  }

  override fun accept(project: Project, file: VirtualFile): Boolean {
    return file is ProfilerSessionVirtualFileImpl
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The cast holds because the platform creates editors only for files this provider's accept
    // admitted.
    return ProfilerSessionEditor(project, file as ProfilerSessionVirtualFileImpl)
  }

  override fun disposeEditor(editor: FileEditor) {
    Disposer.dispose(editor)
  }

  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    // Always returns the shared empty state, so writeState has nothing to persist.
    return FileEditorState.INSTANCE
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {}
}
