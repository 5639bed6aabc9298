package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.ex.EditorEx

/**
 * Writes [text] into [editor]; has to be run inside write action
 */
class ExampleTextUpdate(
  private val editor: EditorEx,
  private val text: String
) : Runnable {
  override fun run() {
    // Replaces all document text; ExampleTextWriteTask supplies the required write action.
    editor.document.setText(text)
  }
}
