package com.jetbrains.test.ide.datagen.settings.ui

import com.jetbrains.test.ide.ui.borderLayout
import java.awt.Component

/**
 * Panel for example of [model] with result label on the left and regenerate button on the right
 */
class ExampleBorderPanel(private val model: GeneratorSettingsModel): () -> Component {
  override fun invoke(): Component {
    // ExampleLayout receives the builder as this and fills it inside the borderLayout block.
    return borderLayout { ExampleLayout(model)(this) }
  }
}
