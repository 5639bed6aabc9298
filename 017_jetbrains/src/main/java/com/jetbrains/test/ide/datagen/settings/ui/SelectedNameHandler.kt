/*
 * When the selected generator's name changes, only the left list is revalidated and repainted. The
 * settings panel on the right is left untouched.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.OnePixelSplitter
import com.jetbrains.test.ide.datagen.settings.CustomGeneratorSettings

class SelectedNameHandler(private val splitter: OnePixelSplitter) : (CustomGeneratorSettings) -> Unit {
  override fun invoke(it: CustomGeneratorSettings) {
    splitter.firstComponent.revalidate()
    splitter.firstComponent.repaint()
  }
}
