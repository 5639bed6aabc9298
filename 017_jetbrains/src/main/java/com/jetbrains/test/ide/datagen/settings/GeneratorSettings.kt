/*
 * Persisted settings root holding the list of user-defined generators.
 */
package com.jetbrains.test.ide.datagen.settings

data class GeneratorSettings(
  var userDefinedGenerators: List<CustomGeneratorSettings> = emptyList()
)
