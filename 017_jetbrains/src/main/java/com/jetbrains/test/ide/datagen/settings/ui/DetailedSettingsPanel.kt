package com.jetbrains.test.ide.datagen.settings.ui

import java.awt.Component

/**
 * Panel for settings with detailed description of how each individual parameter affect generator output
 */
class DetailedSettingsPanel(private val model: GeneratorSettingsModel) : () -> Component {
  override fun invoke(): Component {
    // Fetched from the model on every call; nothing is cached here.
    return detailedSettings(model)
  }
}
