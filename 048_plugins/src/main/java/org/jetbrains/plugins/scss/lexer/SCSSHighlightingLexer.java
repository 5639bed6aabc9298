/*
 * Highlighting lexer for SCSS that runs SCSSLexer through the CSS highlighter lexer. It passes
 * SCSS keyword tokens through unchanged and reports the identifiers from, through and to as
 * KEYWORD.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;

public class SCSSHighlightingLexer extends CssHighlighterLexer {

  public SCSSHighlightingLexer() {
    super(new SCSSLexer());
  }

  @Override
  public IElementType getTokenType() {
    // A type already stored in lastElementType for the current token is returned as is.
    if(lastElementType != null) return lastElementType;
    final IElementType elementType = getDelegate().getTokenType();
    if(SCSSTokenTypes.KEYWORDS.contains(elementType)) {
      lastElementType = elementType;
      return elementType;
    }
    if(elementType == CssElementTypes.CSS_IDENT) {
      final String text = getCurrentTokenText();
      // These words are recognized by their text. They are the words that SCSSParser.parseFor
      // looks for.
      if("from".equals(text) || "through".equals(text) || "to".equals(text)) {
        lastElementType = SCSSTokenTypes.KEYWORD;
        return lastElementType;
      }
    }
    return super.getTokenType();
  }
}
