/*
 * On every selection, including a null one, the right side is rebuilt from the model. The argument
 * itself is never read.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.OnePixelSplitter
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings

class SettingsSelectHandler(
  private val splitter: OnePixelSplitter,
  private val model: GeneratorSettingsModel
) : (CustomGeneratorSettings?) -> Unit {
  override fun invoke(it: CustomGeneratorSettings?) {
    splitter.secondComponent = customGeneratorSettingsPanel(model)
  }
}
