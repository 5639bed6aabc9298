package com.jetbrains.test.ide.datagen.generators.custom

/**
 * Typed access to the entries of a custom generator's data map; every change is reported to [onChange].
 */
abstract class CustomGeneratorSettingsWrapper(
  private val data: () -> MutableMap<String, String>,
  private val onChange: () -> Unit = {}
) {
  protected fun get(key: String): String = data()[key] ?: ""

  protected fun set(key: String, value: String) {
    data()[key] = value
    onChange()
  }
}
