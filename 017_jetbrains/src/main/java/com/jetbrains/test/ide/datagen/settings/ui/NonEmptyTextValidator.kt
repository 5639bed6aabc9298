/*
 * Returns true when the component's text has at least one character, so whitespace alone passes.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import javax.swing.text.JTextComponent

internal object NonEmptyTextValidator : (JTextComponent) -> Boolean {
  override fun invoke(it: JTextComponent) = it.text.isNotEmpty()
}
