package com.jetbrains.test.ide.datagen.settings.ui

import javax.swing.text.JTextComponent

/**
 * Validates if given text is allowed VTL (Velocity Template Language) variable
 */
object VtlVariableValidator: (JTextComponent) -> Boolean {
  override fun invoke(textComponent: JTextComponent): Boolean {
    // Empty text passes; otherwise only letters, digits and underscores, with no leading
    // underscore: "a_1" passes, "_a" fails.
    return textComponent.text.isEmpty() || textComponent.text.let { Regex("[A-Za-z0-9_]*").matches(it) && !textComponent.text.startsWith("_") }
  }
}
