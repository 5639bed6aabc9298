/*
 * Declares the token types that Jinja2 adds on top of the Django template tokens. These are raw
 * block delimiters, trim forms of the tag and expression delimiters, brackets, arithmetic
 * operators, the is keyword and float literals, along with token sets that group some of them.
 */
package com.jetbrains.jinja2.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.jinja2.Jinja2ElementType;

public interface Jinja2TokenTypes {
  Jinja2ElementType RAW_BLOCK_START = new Jinja2ElementType("RAW_BLOCK_START");
  Jinja2ElementType RAW_BLOCK_END = new Jinja2ElementType("RAW_BLOCK_END");
  Jinja2ElementType TAG_START_TRIM = new Jinja2ElementType("TAG_START_TRIM");
  Jinja2ElementType TAG_END_TRIM = new Jinja2ElementType("TAG_END_TRIM");
  Jinja2ElementType EXPRESSION_START_TRIM = new Jinja2ElementType("EXPRESSION_START_TRIM");
  Jinja2ElementType EXPRESSION_END_TRIM = new Jinja2ElementType("EXPRESSION_END_TRIM");
  Jinja2ElementType LPAR = new Jinja2ElementType("LPAR");
  Jinja2ElementType RPAR = new Jinja2ElementType("RPAR");
  Jinja2ElementType LBRACKET = new Jinja2ElementType("LBRACKET");
  Jinja2ElementType RBRACKET = new Jinja2ElementType("RBRACKET");
  Jinja2ElementType LBRACE = new Jinja2ElementType("LBRACE");
  Jinja2ElementType RBRACE = new Jinja2ElementType("RBRACE");
  Jinja2ElementType ADD = new Jinja2ElementType("ADD");
  Jinja2ElementType SUB = new Jinja2ElementType("SUB");
  Jinja2ElementType TILDE = new Jinja2ElementType("TILDE");
  Jinja2ElementType MUL = new Jinja2ElementType("MUL");
  Jinja2ElementType FLOORDIV = new Jinja2ElementType("FLOORDIV");
  Jinja2ElementType MOD = new Jinja2ElementType("MOD");
  Jinja2ElementType POW = new Jinja2ElementType("POW");
  Jinja2ElementType IS = new Jinja2ElementType("IS");
  Jinja2ElementType FLOAT_LITERAL = new Jinja2ElementType("FLOAT_LITERAL");

  /**
   * Groups the three opening bracket kinds so a caller can test for any of them in one check.
   */
  TokenSet OPENING_BRACES = TokenSet.create(new IElementType[]{Jinja2TokenTypes.LPAR, Jinja2TokenTypes.LBRACE, Jinja2TokenTypes.LBRACKET});
  /**
   * Each of these sets wraps a single closing token for calls that take a TokenSet instead of one
   * type.
   */
  TokenSet RPAR_TOKENSET = TokenSet.create(new IElementType[]{Jinja2TokenTypes.RPAR});
  TokenSet RBRACKET_TOKENSET = TokenSet.create(new IElementType[]{Jinja2TokenTypes.RBRACKET});
}
