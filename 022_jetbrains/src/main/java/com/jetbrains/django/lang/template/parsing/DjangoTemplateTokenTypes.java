/*
 * Shared constants for the Django template lexer and parser. They cover the delimiter, comment,
 * keyword, operator, literal and whitespace token types, plus token sets that group them. Because
 * the interface extends XmlTokenType, the XML token constants are also reachable through it. Most
 * types are DjangoElementType. TEMPLATE_CHARACTERS and DJANGO_INJECTION_IN_HTML are
 * DjangoOuterElementType, which sets them apart from the tokens inside Django constructs.
 */
package com.jetbrains.django.lang.template.parsing;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.django.lang.template.psi.DjangoElementType;
import com.jetbrains.django.lang.template.psi.DjangoOuterElementType;

public interface DjangoTemplateTokenTypes extends XmlTokenType {

  /**
   * An outer element type, unlike the Django tokens below.
   */
  IElementType TEMPLATE_CHARACTERS = new DjangoOuterElementType("TEMPLATE_CHARACTERS");
  /**
   * The debug name is "DJANGO_COMMENTS", not the field name, so it appears under that name in PSI
   * dumps.
   */
  IElementType DJANGO_COMMENT = new DjangoElementType("DJANGO_COMMENTS");

  //Django Blocks
  IElementType DJANGO_TAG_START = new DjangoElementType("TAG_START");    // {%
  IElementType DJANGO_TAG_END = new DjangoElementType("TAG_END");        // %}
  IElementType DJANGO_EXPRESSION_START = new DjangoElementType("EXPR_START"); // {{
  IElementType DJANGO_EXPRESSION_END = new DjangoElementType("EXPR_END");     // }}

  //Django Comments
  IElementType DJANGO_COMMENT_START = new DjangoElementType("COMMENT_START");   // {#
  IElementType DJANGO_COMMENT_END = new DjangoElementType("COMMENT_END");       // #}
  /**
   * Lets the lexer tell a comment opener with no closer apart from a balanced one.
   */
  IElementType DJANGO_COMMENT_START_WITHOUT_END = new DjangoElementType("COMMENT_START_WITHOUT_END");       // {#
  IElementType DJANGO_COMMENT_END_WITHOUT_START = new DjangoElementType("COMMENT_END_WITHOUT_START");       // #}
  /**
   * A block comment that reaches the end of input without closing gets its own type, separate from
   * a normal DJANGO_COMMENT.
   */
  IElementType DJANGO_UNCLOSED_BLOCK_COMMENT = new DjangoElementType("DJANGO_UNCLOSED_BLOCK_COMMENT");
  IElementType DJANGO_BLOCK_COMMENT_END = new DjangoElementType("BLOCK_COMMENT_END");

  IElementType DJANGO_UNCLOSED_VERBATIM = new DjangoElementType("DJANGO_UNCLOSED_VERBATIM");

  /**
   * Keyword tokens whose debug names are the keywords themselves.
   */
  IElementType AND = new DjangoElementType("and");
  IElementType OR = new DjangoElementType("or");
  IElementType NOT = new DjangoElementType("not");
  IElementType IN = new DjangoElementType("in");
  IElementType IS = new DjangoElementType("is");
  IElementType AS = new DjangoElementType("as");
  IElementType BY = new DjangoElementType("by");

  /**
   * Tag names and other identifiers get separate types even though both are identifiers, so the
   * parser can tell them apart.
   */
  IElementType DJANGO_TAG_NAME = new DjangoElementType("DJANGO_TAG_NAME");   //identifier
  IElementType ID = new DjangoElementType("ID");   //identifier

  IElementType DOT = new DjangoElementType(".");
  IElementType COMMA = new DjangoElementType(",");
  IElementType SYMBOL = new DjangoElementType("SYMBOL");
  /**
   * A single "=" is ASSIGN and a double "==" is EQUAL, and only EQUAL is a relation operator.
   */
  IElementType ASSIGN = new DjangoElementType("=");
  IElementType EQUAL = new DjangoElementType("==");
  IElementType NOT_EQUAL = new DjangoElementType("!=");
  IElementType GREATER = new DjangoElementType(">");
  IElementType LESS = new DjangoElementType("<");
  IElementType GREATER_OR_EQUAL = new DjangoElementType(">=");
  IElementType LESS_OR_EQUAL = new DjangoElementType("<=");
  IElementType SLASH = new DjangoElementType("/");
  IElementType FILTER = new DjangoElementType("|");
  IElementType COLON = new DjangoElementType(":");

  IElementType DOUBLE_QUOTED_STRING_LITERAL = new DjangoElementType("DOUBLE_QUOTED_STRING_LITERAL");
  IElementType SINGLE_QUOTED_STRING_LITERAL = new DjangoElementType("SINGLE_QUOTED_STRING_LITERAL");
  /**
   * Kept apart from the other two literal types, so STRING_LITERALS below does not include it.
   */
  IElementType I18N_STRING_LITERAL = new DjangoElementType("I18N_STRING_LITERAL");   // _(...)
  IElementType INT_LITERAL = new DjangoElementType("INT_LITERAL");

  /**
   * An alias for the platform's generic whitespace type, not a new Django type.
   */
  IElementType WHITESPACE = TokenType.WHITE_SPACE;

  TokenSet WHITESPACES = TokenSet.create(WHITESPACE);
  /**
   * Includes the start and end markers, but not the WITHOUT_END, WITHOUT_START or
   * BLOCK_COMMENT_END variants.
   */
  TokenSet COMMENT_TOKENS = TokenSet.create(DJANGO_COMMENT, DJANGO_COMMENT_START, DJANGO_COMMENT_END, DJANGO_UNCLOSED_BLOCK_COMMENT);
  /**
   * Only tokens that stand for a whole comment, with no delimiter markers.
   */
  TokenSet BLOCK_COMMENT_TOKENS = TokenSet.create(DJANGO_COMMENT, DJANGO_UNCLOSED_BLOCK_COMMENT);
  TokenSet STRING_LITERALS = TokenSet.create(DOUBLE_QUOTED_STRING_LITERAL, SINGLE_QUOTED_STRING_LITERAL);
  /**
   * The keyword IN counts as a relation operator next to the symbolic comparisons, while IS and
   * NOT do not.
   */
  TokenSet DJANGO_RELATION_OPERATORS = TokenSet.create(EQUAL, NOT_EQUAL, GREATER, LESS, GREATER_OR_EQUAL, LESS_OR_EQUAL, IN);

  /**
   * The second outer element type, alongside TEMPLATE_CHARACTERS.
   */
  IElementType DJANGO_INJECTION_IN_HTML = new DjangoOuterElementType("DJANGO_INJECTION_IN_HTML");
  IElementType DJANGO_LINE_END_INSIDE_TAG = new DjangoElementType("DJANGO_LINE_END_INSIDE_TAG");
  /**
   * A separate type from the platform WHITESPACE above, so WHITESPACES does not include it.
   */
  IElementType WHITESPACE_ERROR = new DjangoElementType("WHITESPACE_ERROR");
}
