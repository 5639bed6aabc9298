package com.jetbrains.test.ide.datagen.settings.ui

/**
 * Converts word from [DictionaryGeneratorExample] into text (mostly useful for joining into text with some separator)
 */
object ExampleWordAsText: (String) -> CharSequence {
  override fun invoke(word: String): CharSequence {
    // Returns the word unchanged; only the type widens to CharSequence for joinToString.
    return word
  }
}
