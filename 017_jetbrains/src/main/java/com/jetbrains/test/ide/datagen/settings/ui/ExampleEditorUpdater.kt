/*
 * Queues a text write into an example editor to run later on the UI thread.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.ex.EditorEx

/**
 * Writes [text] into [editor]
 */
class ExampleEditorUpdater(private val editor: EditorEx) : (String) -> Unit {
  override fun invoke(text: String) {
    // The queued task takes the write action itself, so callers need not.
    ApplicationManager.getApplication().invokeLater(ExampleTextWriteTask(editor, text), ModalityState.defaultModalityState())
  }
}
