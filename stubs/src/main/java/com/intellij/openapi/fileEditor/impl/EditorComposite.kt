// Stand-in for the IDE host: the editors opened together for one file, with the selected one as a flow.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class EditorComposite(val file: VirtualFile, editorsWithProviders: List<FileEditorWithProvider>) : FileEditorComposite {
  private val myEditors = editorsWithProviders.toMutableList()
  private val mySelected = MutableStateFlow(editorsWithProviders.firstOrNull())

  val allEditorsWithProviders: List<FileEditorWithProvider> get() = myEditors

  val allEditors: List<FileEditor> get() = myEditors.map { it.fileEditor }

  val selectedEditorWithProvider: StateFlow<FileEditorWithProvider?> get() = mySelected
}
