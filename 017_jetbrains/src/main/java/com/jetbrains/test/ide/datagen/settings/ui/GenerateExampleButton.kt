/*
 * Makes an in-place button with a refresh icon whose click asks the model to generate a new
 * example.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.InplaceButton
import com.jetbrains.test.ide.datagen.DatagenBundle
import java.awt.Component

/**
 * Button for generating example using [model]
 */
class GenerateExampleButton(private val model: GeneratorSettingsModel): () -> Component {
  override fun invoke(): Component {
    return InplaceButton(DatagenBundle.message("test.data.generator.label.example"), AllIcons.Actions.Refresh) {
      // Runs on every click; the button keeps no state of its own.
      model.generateExample()
    }
  }
}
