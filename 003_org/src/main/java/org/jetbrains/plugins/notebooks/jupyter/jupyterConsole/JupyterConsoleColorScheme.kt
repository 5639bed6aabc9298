/*
 * Wraps an editor color scheme and changes only the console plain font, making it one point
 * smaller than the editor font size.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.impl.EditorColorsSchemeImpl

import java.awt.Font

class JupyterConsoleColorScheme(
  private val colorScheme: EditorColorsScheme
) : EditorColorsSchemeImpl(colorScheme) {
  override fun getFont(key: EditorFontType?): Font {
    return if (key == EditorFontType.CONSOLE_PLAIN) {
      // For example, an editor font size of 13 gives a console font of size 12.
      colorScheme.getFont(key).deriveFont(colorScheme.editorFontSize2D - 1)
    } else colorScheme.getFont(key)
  }
}
