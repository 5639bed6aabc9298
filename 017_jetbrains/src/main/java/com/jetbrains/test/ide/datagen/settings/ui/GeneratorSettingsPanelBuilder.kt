/*
 * Builds the main settings view as a splitter with the generator list and the selected generator's
 * settings. It then subscribes handlers that rebuild or repaint either side as the model's
 * selection changes.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.OnePixelSplitter
import java.awt.Component

class GeneratorSettingsPanelBuilder(private val model: GeneratorSettingsModel) : () -> Component {
  override fun invoke(): Component {
    // false places the sides left and right, and 0.2f gives the list a fifth of the width.
    val splitter = OnePixelSplitter(false, 0.2f)
    splitter.firstComponent = generatorList(model)
    splitter.secondComponent = customGeneratorSettingsPanel(model)
    model.onSelect(SettingsSelectHandler(splitter, model))
    model.onSelectedTypeChanged(SelectedTypeHandler(splitter, model))
    model.onSelectedNameChanged(SelectedNameHandler(splitter))
    return splitter
  }
}
