/*
 * Places the result label on the west edge and the model's regenerate button on the east edge of a
 * border layout.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.jetbrains.test.ide.ui.BorderLayoutBuilder

/**
 * Layout for example part of [model]
 */
class ExampleLayout(private val model: GeneratorSettingsModel): (BorderLayoutBuilder) -> Unit {
  override fun invoke(borderLayout: BorderLayoutBuilder) {
    borderLayout.west(ResultLabel)
    borderLayout.east(GenerateExampleButton(model))
  }
}
