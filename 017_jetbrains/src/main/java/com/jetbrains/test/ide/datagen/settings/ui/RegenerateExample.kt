/*
 * Action that asks the model to generate a new example whenever invoked.
 */
package com.jetbrains.test.ide.datagen.settings.ui

class RegenerateExample(private val model: GeneratorSettingsModel) : () -> Unit {
  override fun invoke() {
    model.generateExample()
  }
}
