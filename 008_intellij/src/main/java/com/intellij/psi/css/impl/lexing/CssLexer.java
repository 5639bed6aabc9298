package com.intellij.psi.css.impl.lexing;

import com.intellij.lexer.FlexAdapter;

/**
 * The lexer of CSS files.
 */
public class CssLexer extends FlexAdapter {
  public CssLexer() {
    super(new _CssLexer());
  }
}
