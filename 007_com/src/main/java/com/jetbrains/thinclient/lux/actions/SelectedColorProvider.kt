package com.jetbrains.thinclient.lux.actions

import com.jetbrains.thinclient.lux.awt.LuxRendererHighlighter
import java.awt.Color

/**
 * Provides the selected component's highlight color, or the default one.
 */
internal class SelectedColorProvider(private val dialog: LuxInspectorDialog) : Function0<Color> {
  override fun invoke(): Color {
    return dialog.selectedComponent.get()?.panel?.highlighter?.color
           ?: LuxRendererHighlighter.defaultColor
  }
}
