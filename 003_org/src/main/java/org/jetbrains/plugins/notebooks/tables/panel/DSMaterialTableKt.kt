/*
 * Reads table text colour, editor background and plain and bold fonts from the IDE colour scheme,
 * with nothing cached, so each call reflects the scheme active at that moment.
 */
@file:JvmName("DSMaterialTableKt")

package org.jetbrains.plugins.notebooks.tables.panel

import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.awt.Font

const val MAX_ITEMS_FOR_SIZE_CALCULATION = 10

fun tableForeground(): Color {
  return UIUtil.getTableForeground(false, false)
}

fun schemeBackground(): Color {
  return EditorColorsManager.getInstance().globalScheme.defaultBackground
}

fun getThemeFont(): Font {
  // The font comes from the scheme for the current UI theme, whereas schemeBackground reads the
  // global scheme.
  val font = EditorColorsManager.getInstance().schemeForCurrentUITheme.getFont(EditorFontType.PLAIN)
  return UIUtil.getFontWithFallback(font)
}

fun getBoldFont(): Font {
  val baseFont = getThemeFont()
  return UIUtil.getFontWithFallback(baseFont.deriveFont(Font.BOLD))
}
