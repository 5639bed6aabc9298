/*
 * Reads and writes a dictionary generator's word list under the data key dictionary.
 */
package com.jetbrains.test.ide.datagen.generators.custom

import com.jetbrains.test.ide.datagen.generators.custom.examples.DictionaryGeneratorExample

/**
 * A dictionary generator's words, one a line.
 */
class DictionarySettingsWrapper(data: () -> MutableMap<String, String>, onChange: () -> Unit = {}) :
  CustomGeneratorSettingsWrapper(data, onChange) {
  var dictionary: String
    get() = get("dictionary")
    set(value) = set("dictionary", value)

  // Splits on line breaks and drops blank lines, so "red\n\nblue" gives [red, blue]; lines are not
  // trimmed.
  val words: List<String> get() = dictionary.lines().filter { it.isNotBlank() }

  fun applyExample(example: DictionaryGeneratorExample) {
    dictionary = example.words.joinToString("\n")
  }
}
