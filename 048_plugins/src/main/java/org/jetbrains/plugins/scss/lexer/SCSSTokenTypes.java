/*
 * Declares the SCSS token types shared by the lexers and the parser, plus the token sets that
 * group them.
 */
package org.jetbrains.plugins.scss.lexer;

import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.scss.SCSSTokenType;

public interface SCSSTokenTypes {
  IElementType VARIABLE = new SCSSTokenType("SCSS_VARIABLE");
  IElementType INCLUDE = new SCSSTokenType("SCSS_INCLUDE");
  IElementType MIXIN = new SCSSTokenType("SCSS_MIXIN");
  IElementType IF = new SCSSTokenType("SCSS_IF");
  IElementType ELSE = new SCSSTokenType("SCSS_ELSE");
  IElementType WHILE = new SCSSTokenType("SCSS_WHILE");
  IElementType FOR = new SCSSTokenType("SCSS_FOR");
  IElementType EXTEND = new SCSSTokenType("SCSS_EXTEND");
  IElementType WARN = new SCSSTokenType("SCSS_WARN");
  IElementType DEBUG = new SCSSTokenType("SCSS_DEBUG");
  IElementType KEYWORD = new SCSSTokenType("SCSS_KEYWORD");

  /**
   * Tokens that the highlighting lexer passes through as keywords. VARIABLE, INCLUDE, MIXIN and
   * EXTEND are not in this set.
   */
  TokenSet KEYWORDS = TokenSet.create(IF, ELSE, WHILE, FOR, WARN, DEBUG, KEYWORD);

  IElementType COMMENT = new SCSSTokenType("SCSS_COMMENT");

  IElementType EQQ = new SCSSTokenType("SCSS_EQQ");
  IElementType GE = new SCSSTokenType("SCSS_GE");
  IElementType LT = new SCSSTokenType("SCSS_LT");
  IElementType LE = new SCSSTokenType("SCSS_LE");

  /**
   * Comment tokens of both languages: the CSS comment set plus the SCSS COMMENT token.
   */
  TokenSet COMMENTS = TokenSet.orSet(
    CssElementTypes.COMMENTS,
    TokenSet.create(
      COMMENT
    )
  );

}
