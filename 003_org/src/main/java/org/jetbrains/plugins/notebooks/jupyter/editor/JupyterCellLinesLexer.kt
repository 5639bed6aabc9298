/*
 * Splits notebook text into cell markers with a Jupyter-aware lexer, then tags each marker with
 * the language of its cell. The shared default marker sequence drives the lexer, and getCellType
 * maps the three marker tokens to cell types and every other token to null. Markdown cells get
 * Markdown, raw cells plain text, and code cells the caller's default language.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.lang.Language
import com.intellij.lexer.Lexer
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.psi.tree.IElementType
import kotlin.sequences.Sequence
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterCellTypeAwareLexer
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLines.CellType
import org.jetbrains.plugins.notebooks.visualization.NotebookCellLinesLexer

class JupyterCellLinesLexer : NotebookCellLinesLexer {
  private fun getCellType(tokenType: IElementType): CellType? =
    when (tokenType) {
      JupyterTypes.CODE_MARKER -> CellType.CODE
      JupyterTypes.MARKDOWN_MARKER -> CellType.MARKDOWN
      JupyterTypes.RAW_MARKER -> CellType.RAW
      else -> null
    }

  override fun markerSequence(chars: CharSequence, ordinalIncrement: Int, offsetIncrement: Int, defaultLanguage: Language): Sequence<NotebookCellLinesLexer.Marker> {
    // The lexer is passed as a factory, so each call can obtain a fresh lexer rather than sharing
    // one.
    fun makeLexer(): Lexer = JupyterCellTypeAwareLexer()

    return NotebookCellLinesLexer.defaultMarkerSequence(::makeLexer, ::getCellType, chars, ordinalIncrement, offsetIncrement).map { marker ->
      val newLanguage = when (marker.type) {
        CellType.MARKDOWN -> MarkdownLanguage.INSTANCE
        CellType.CODE -> defaultLanguage
        CellType.RAW -> PlainTextLanguage.INSTANCE
      }

      // Sets the language on the existing marker object; since the sequence is lazy, this happens
      // only as markers are consumed.
      marker.apply {
        language = newLanguage
      }
    }
  }
}
