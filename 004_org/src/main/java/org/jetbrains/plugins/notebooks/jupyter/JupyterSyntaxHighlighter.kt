/*
 * Highlights Jupyter notebook text by running its own JupyterTemplateLexer and mapping each token
 * type to colors. Raw, code and markdown cell markers get the CELL_MARKER attributes, and every
 * other token gets none.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.notebooks.jupyter.editor.colors.CELL_MARKER
import org.jetbrains.plugins.notebooks.jupyter.lexer.JupyterTemplateLexer
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterTypes

class JupyterSyntaxHighlighter : SyntaxHighlighterBase() {
  override fun getHighlightingLexer(): JupyterTemplateLexer {
    return JupyterTemplateLexer()
  }

  override fun getTokenHighlights(tokenType: IElementType?): Array<out TextAttributesKey> {
    if (CELL_TOKENS.contains(tokenType)) {
      return arrayOf(CELL_MARKER)
    }
    // Any token type not in CELL_TOKENS falls through to here, so that text is left uncolored.
    return TextAttributesKey.EMPTY_ARRAY
  }

  companion object {
    /**
     * Holds the three cell-marker token types that share one highlight.
     */
    private val CELL_TOKENS = TokenSet.create(JupyterTypes.RAW_MARKER, JupyterTypes.CODE_MARKER, JupyterTypes.MARKDOWN_MARKER)
  }
}
