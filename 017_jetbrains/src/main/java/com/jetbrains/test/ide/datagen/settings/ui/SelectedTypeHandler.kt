/*
 * When the selected generator's type changes, the right side is replaced with a newly built
 * settings panel. Revalidate and repaint then make Swing lay out and draw the new component.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.OnePixelSplitter
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings

class SelectedTypeHandler(
  private val splitter: OnePixelSplitter,
  private val model: GeneratorSettingsModel
) : (CustomGeneratorSettings) -> Unit {
  override fun invoke(it: CustomGeneratorSettings) {
    splitter.secondComponent = customGeneratorSettingsPanel(model)
    splitter.revalidate()
    splitter.repaint()
  }
}
