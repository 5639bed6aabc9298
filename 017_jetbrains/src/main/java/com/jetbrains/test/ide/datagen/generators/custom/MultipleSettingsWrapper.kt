/*
 * Holds a multiple generator's prefix, delimiter, postfix and template as entries of its data map;
 * a missing entry reads as an empty string.
 */
package com.jetbrains.test.ide.datagen.generators.custom

import com.jetbrains.test.ide.datagen.generators.custom.examples.MultipleGeneratorExample

/**
 * Rows rendered by a Velocity [template], joined by [delimeter] between [prefix] and [postfix].
 */
class MultipleSettingsWrapper(data: () -> MutableMap<String, String>, onChange: () -> Unit = {}) :
  CustomGeneratorSettingsWrapper(data, onChange) {
  var prefix: String
    get() = get("prefix")
    set(value) = set("prefix", value)

  // Stored under the key "delimeter", which applyExample fills from the example's delimiter field.
  var delimeter: String
    get() = get("delimeter")
    set(value) = set("delimeter", value)

  var postfix: String
    get() = get("postfix")
    set(value) = set("postfix", value)

  var template: String
    get() = get("template")
    set(value) = set("template", value)

  // Each assignment calls onChange, so applying an example reports four changes.
  fun applyExample(example: MultipleGeneratorExample) {
    prefix = example.prefix
    delimeter = example.delimiter
    postfix = example.postfix
    template = example.template
  }
}
