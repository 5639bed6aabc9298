/*
 * Builds the example component for the model each time it is invoked.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import java.awt.Component

/**
 * Panel with example
 */
class ExamplePanel(private val model: GeneratorSettingsModel) : () -> Component {
  override fun invoke(): Component {
    return example(model)
  }
}
