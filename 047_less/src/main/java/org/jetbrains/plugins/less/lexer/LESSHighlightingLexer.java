/*
 * Wraps the LESS lexer for highlighting and retypes identifiers that follow a LESS variable as
 * property values, until a semicolon is seen. The in-declaration flag is packed into the lexer
 * state by getState and read back by initState, so highlighting can restart in the middle of a
 * declaration.
 */
package org.jetbrains.plugins.less.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.CssHighlighterLexer;
import com.intellij.psi.tree.IElementType;

public class LESSHighlightingLexer extends CssHighlighterLexer {

  private boolean inDeclaration = false;

  // state bits used to remember that a variable declaration is being lexed
  private final static int IN_DECLARATION_FLAG = 15;

  public LESSHighlightingLexer() {
    super(new LESSLexer());
  }

  protected void initState(int state) {
    inDeclaration = (state & IN_DECLARATION_FLAG) != 0;
    super.initState(state ^ IN_DECLARATION_FLAG);
  }

  public int getState() {
    return super.getState() | (inDeclaration ? IN_DECLARATION_FLAG : 0);
  }


  /**
   * The flag is updated while answering getTokenType, so each call on a variable or semicolon
   * token changes later results.
   */
  public IElementType getTokenType() {
    final IElementType type = super.getTokenType();
    if (type == LESSTokenTypes.VARIABLE) {
      inDeclaration = true;
    }
    else if (inDeclaration && type == CssElementTypes.CSS_IDENT) {
      return CssElementTypes.CSS_PROPERTY_VALUE;
    } else if (type == CssElementTypes.CSS_SEMICOLON) {
      inDeclaration = false;
    }

    return type;
  }
}
