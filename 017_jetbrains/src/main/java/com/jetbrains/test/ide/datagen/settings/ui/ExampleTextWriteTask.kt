/*
 * Wraps ExampleTextUpdate in a write action, since that update must not change the document
 * outside one.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx

/**
 * Triggers [ExampleTextUpdate] to write [text] into [editor]
 */
class ExampleTextWriteTask(
  private val editor: EditorEx,
  private val text: String
) : Runnable {
  override fun run() {
    ApplicationManager.getApplication().runWriteAction(ExampleTextUpdate(editor, text))
  }
}
