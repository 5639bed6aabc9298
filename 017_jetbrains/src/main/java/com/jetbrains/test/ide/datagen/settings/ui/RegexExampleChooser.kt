/*
 * Copies a chosen regex example's pattern into the editor, replacing the whole document's text.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx
import com.jetbrains.test.ide.datagen.generators.custom.examples.RegexGeneratorExample

class RegexExampleChooser(
  private val editor: EditorEx,
) : (RegexGeneratorExample) -> Unit {

  override fun invoke(chosenExample: RegexGeneratorExample) {
    // The IntelliJ platform requires document edits to run inside a write action, hence this
    // wrapper.
    ApplicationManager.getApplication().runWriteAction {
      editor.document.setText(chosenExample.regex)
    }
  }
}
