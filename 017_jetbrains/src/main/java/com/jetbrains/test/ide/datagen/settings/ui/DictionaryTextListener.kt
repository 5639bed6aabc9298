package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.jetbrains.test.ide.datagen.generators.custom.DictionarySettingsWrapper

/**
 * Listener that updates dictionary of [DictionarySettingsWrapper] by using text from [editor]
 */
class DictionaryTextListener(
  private val model: GeneratorSettingsModel,
  private val editor: Editor,
): (DocumentEvent) -> Unit {
  override fun invoke(it: DocumentEvent) {
    // Copies the whole document on every change and ignores the event details, so the dictionary
    // always mirrors the editor.
    model.dictionarySettings.dictionary = editor.document.text
  }
}
