/*
 * Returns the split proportion: 0.6 when variables are shown, otherwise 1.0.
 */
package com.jetbrains.test.ide.datagen.settings.ui

class ProportionProvider(private val model: GeneratorSettingsModel) : () -> Float {
  override fun invoke(): Float {
    return if (model.showAvailableVariables.value) 0.6f else 1.0f
  }
}
