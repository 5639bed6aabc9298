package org.jetbrains.plugins.notebooks.jupyter.editor.gutter

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.markup.SeparatorPlacement

/**
 * Makes the marker draw a separator line above its cell, in the global scheme's method-separator colour.
 */
fun configureLineSeparator(info: LineMarkerInfo<*>) {
  info.separatorColor = EditorColorsManager.getInstance().globalScheme.getColor(CodeInsightColors.METHOD_SEPARATORS_COLOR)
  info.separatorPlacement = SeparatorPlacement.TOP
}
