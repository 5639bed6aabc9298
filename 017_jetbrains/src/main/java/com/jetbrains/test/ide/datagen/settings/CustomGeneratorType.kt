/*
 * Lists the kinds of custom generator, each with a localized label.
 */
package com.jetbrains.test.ide.datagen.settings

import com.jetbrains.test.ide.datagen.DatagenBundle

enum class CustomGeneratorType(val text: String, val canBeVariable: Boolean = true) {
  Dictionary(DatagenBundle.message("test.data.generator.custom.type.dictionary")),
  Regex(DatagenBundle.message("test.data.generator.custom.type.regex")),
  /**
   * Multiple is the only kind whose canBeVariable is false.
   */
  Multiple(DatagenBundle.message("test.data.generator.multiple.name"), false)
}
