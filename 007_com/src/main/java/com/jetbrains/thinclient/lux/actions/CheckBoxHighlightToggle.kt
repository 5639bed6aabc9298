package com.jetbrains.thinclient.lux.actions

import com.intellij.ui.components.JBCheckBox
import com.jetbrains.thinclient.lux.awt.LuxRendererHighlighter

/**
 * Applies the default highlight color to the selected component's renderer
 * when the checkbox is selected, and clears it otherwise.
 */
internal class CheckBoxHighlightToggle(private val dialog: LuxInspectorDialog) : Function1<JBCheckBox, Unit> {
  override fun invoke(checkbox: JBCheckBox) {
    val component = dialog.selectedComponent.get() ?: return
    val panel = component.panel ?: return

    val highlighter = panel.highlighter
    highlighter.color = if (checkbox.isSelected) LuxRendererHighlighter.defaultColor else null
  }
}
