package com.jetbrains.test.ide.datagen.settings.ui

import com.jetbrains.test.ide.ui.BorderLayoutBuilder

/**
 * Label that occupies the only remaining space on screen with message about no generators available
 */
object CenterEmptyGeneratorsLabel: (BorderLayoutBuilder) -> Unit {
  override fun invoke(borderLayout: BorderLayoutBuilder) {
    // Hands over the label factory itself rather than an already built label.
    borderLayout.center(EmptyGeneratorsLabel)
  }
}
