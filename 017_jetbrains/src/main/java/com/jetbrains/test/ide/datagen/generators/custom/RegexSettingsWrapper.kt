/*
 * Reads and writes a regex generator's pattern under the data key regex; it reads as empty when
 * unset.
 */
package com.jetbrains.test.ide.datagen.generators.custom

import com.jetbrains.test.ide.datagen.generators.custom.examples.RegexGeneratorExample

/**
 * A regex generator's pattern: each value generated matches it.
 */
class RegexSettingsWrapper(data: () -> MutableMap<String, String>, onChange: () -> Unit = {}) :
  CustomGeneratorSettingsWrapper(data, onChange) {
  var regex: String
    get() = get("regex")
    set(value) = set("regex", value)

  // Replaces the pattern and reports one change through onChange.
  fun applyExample(example: RegexGeneratorExample) {
    regex = example.regex
  }
}
