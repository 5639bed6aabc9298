package com.jetbrains.thinclient.lux.actions

import java.awt.Color

/**
 * Sets the given color on the selected component's highlighter.
 */
internal class HighlighterColorSetter(private val dialog: LuxInspectorDialog) : Function1<Color, Unit> {
  override fun invoke(c: Color) {
    val selectedHolder = dialog.selectedComponent.get()
    selectedHolder?.panel?.highlighter?.color = c
  }
}
