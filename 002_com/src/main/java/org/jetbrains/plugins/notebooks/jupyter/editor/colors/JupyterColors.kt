/*
 * Declares the attribute keys for Jupyter cell headers and for the selected cell.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.colors

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey

val CELL_MARKER: TextAttributesKey = TextAttributesKey.createTextAttributesKey("JUPYTER_CELL_MARKER", DefaultLanguageHighlighterColors.BLOCK_COMMENT)
/**
 * With no fallback key given, this key inherits no default attributes.
 */
val SELECTED_CELL: TextAttributesKey = TextAttributesKey.createTextAttributesKey("JUPYTER_SELECTED_CELL")
