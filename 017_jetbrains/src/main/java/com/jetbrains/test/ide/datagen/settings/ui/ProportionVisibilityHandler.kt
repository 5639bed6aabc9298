/*
 * On each flag change, recomputes the splitter proportion from the supplier, then shows or hides
 * the right side to match.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.ui.OnePixelSplitter

class ProportionVisibilityHandler(private val splitter: OnePixelSplitter, private val getProportion: () -> Float) :
  (Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    splitter.proportion = getProportion()
    splitter.secondComponent.isVisible = it
  }
}
