/*
 * Mutable holder for one user-defined generator, whose data-class equality compares all four
 * fields.
 */
package com.jetbrains.test.ide.datagen.settings

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.test.ide.datagen.DatagenBundle

data class CustomGeneratorSettings(
  @NlsSafe var name: String = DatagenBundle.message("test.data.generator.custom.default.name"),
  var type: CustomGeneratorType = CustomGeneratorType.Dictionary,
  var data: MutableMap<String, String> = LinkedHashMap(),
  @NlsSafe var vtlVariable: String = "",
) {
  /**
   * Copies the data map into a new map, so editing the copy leaves the stored settings untouched.
   */
  fun copy() = CustomGeneratorSettings(
    name = name,
    type = type,
    data = data.toMutableMap(),
    vtlVariable = vtlVariable
  )
}
