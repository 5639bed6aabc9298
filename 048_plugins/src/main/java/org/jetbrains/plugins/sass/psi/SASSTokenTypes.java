/*
 * Lists the token types for SASS text, grouped as complex, service and single-character tokens,
 * plus one set holding both comment kinds.
 */
package org.jetbrains.plugins.sass.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface SASSTokenTypes {
  // complex tokens
  IElementType RULE = new SASSElementType("rule");
  IElementType STRETCHED_RULE = new SASSElementType("stretched rule");
  IElementType IDENTIFIER = new SASSElementType("identifier");
  IElementType LEFT_ATTRIBUTE = new SASSElementType("left attribute");
  IElementType RIGHT_ATTRIBUTE = new SASSElementType("right attribute");
  IElementType CONSTANT = new SASSElementType("constant");
  IElementType HEX = new SASSElementType("hex");
  IElementType STRING = new SASSElementType("string");
  IElementType DIRECTIVE = new SASSElementType("directive");
  IElementType SILENT_COMMENT = new SASSElementType("silent comment");
  IElementType LOUD_COMMENT = new SASSElementType("loud comment");
  IElementType MIXIN = new SASSElementType("mixin");
  IElementType INCLUDE_MIXIN = new SASSElementType("include mixin");
  IElementType OPERATION = new SASSElementType("operation");

  // service tokens
  IElementType WHITE_SPACE = new SASSElementType("white space");
  /**
   * INDENT and EOL are the tokens SASSParser hands to the indentation parser, so replacing them
   * changes how blocks are found.
   */
  IElementType INDENT = new SASSElementType("indent");
  IElementType EOL = new SASSElementType("end of line");

  // char tokens
  IElementType COLON = new SASSElementType(":");
  IElementType SEMICOLON = new SASSElementType(";");
  IElementType COMMA = new SASSElementType(",");
  IElementType AMPERSAND = new SASSElementType("&");
  IElementType ESCAPE = new SASSElementType("escape");
  IElementType CHARACTER = new SASSElementType("character");
  IElementType NUMBER = new SASSElementType("number");

  // token sets
  TokenSet COMMENTS = TokenSet.create(LOUD_COMMENT, SILENT_COMMENT);

}
