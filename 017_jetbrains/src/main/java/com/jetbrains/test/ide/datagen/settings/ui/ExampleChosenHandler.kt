/*
 * Replaces the whole editor document with the chosen example's words, one word per line.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.jetbrains.test.ide.datagen.generators.custom.examples.DictionaryGeneratorExample

/**
 * It will replace content of [editor] with text from [DictionaryGeneratorExample.words]
 */
class ExampleChosenHandler(private val editor: Editor) : (DictionaryGeneratorExample) -> Unit {
  override fun invoke(chosenExample: DictionaryGeneratorExample) {
    // Document changes need a write action; joining the words a and b gives a, a newline, then b,
    // with no trailing newline.
    ApplicationManager.getApplication().runWriteAction { editor.document.setText(chosenExample.words.joinToString("\n", transform = ExampleWordAsText)) }
  }
}
