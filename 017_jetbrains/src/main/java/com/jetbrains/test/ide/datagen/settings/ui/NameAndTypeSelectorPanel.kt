package com.jetbrains.test.ide.datagen.settings.ui

import java.awt.Component

/**
 * Panel for selection of generator's type to be configured
 */
class NameAndTypeSelectorPanel(private val model: GeneratorSettingsModel) : () -> Component {
  override fun invoke(): Component {
    // Defers to the model, so the component is requested only when invoked.
    return nameAndTypeSelector(model)
  }
}
