/*
 * Decides which file editors get a text editor model for the client and builds that model. accept
 * takes text-based providers, plus local .kt and .java files from any provider. createModel then
 * binds the underlying editor through the backend editor host and wraps the returned id with a
 * provider model built from the provider's type id and policy.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.text.TextBasedFileEditorProvider
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.fileEditors.toModel
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.ide.model.FileEditorProviderModel
import com.jetbrains.rd.ide.model.TextFileEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.editors.BackendEditorHost

open class TextEditorModelCreator : BackendFileEditorModelCreator {
  override fun accept(
    session: ClientProjectSession, file: VirtualFile,
    provider: FileEditorProvider
  ): Boolean = provider is TextBasedFileEditorProvider || hasSourceFileExtension(file)

  override fun createModel(
    session: ClientProjectSession, lifetime: Lifetime,
    editorWithProvider: FileEditorWithProvider
  ): FileEditorModel {
    // Precondition: the file editor must be a TextEditor, or this cast throws ClassCastException.
    val textEditor = editorWithProvider.fileEditor as TextEditor
    val editorProvider = editorWithProvider.provider

    val editorEntityId =
      BackendEditorHost.getInstance(session.appSession).bindEditor(textEditor.editor, true)

    val providerModelId = editorProvider.editorTypeId

    val providerModel = FileEditorProviderModel(providerModelId, editorProvider.policy.toModel())
    val textEditorModel = TextFileEditorModel(editorEntityId, providerModel)

    return textEditorModel
  }

  companion object {
    private fun hasSourceFileExtension(file: VirtualFile): Boolean =
      when (file.extension) {
        KOTLIN_EXTENSION, JAVA_EXTENSION -> file.isInLocalFileSystem
        else -> false
      }

    private const val KOTLIN_EXTENSION = "kt"
    private const val JAVA_EXTENSION = "java"
  }
}
