/*
 * Extends the Django template parser for Jinja2: tag and expression delimiters include the trim
 * variants, 'set' gets its own tag parser, and expressions are parsed by recursive descent into
 * binary, test, unary, list and call nodes. parseExpression calls parseOperand, which calls
 * parsePrimary, which calls parseExpression again for parentheses, brackets and call arguments.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;
import com.jetbrains.jinja2.lexer.Jinja2TokenTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * The Jinja2 template parser: Django's, with the trim markers, {% set %}, and expressions with operators, calls,
 * lists and parentheses.
 */
public class Jinja2TemplateParsing extends DjangoTemplateParsing {
  /**
   * Starts as a copy of the Django registry and then gets the 'set' parser, so Django's tags stay
   * available.
   */
  public static final Map<String, DjangoTagParser> JINJA2_TAG_PARSER_REGISTRY = new HashMap<String, DjangoTagParser>(DJANGO_TAG_PARSER_REGISTRY);

  static {
    JINJA2_TAG_PARSER_REGISTRY.put("set", new Jinja2SetTagParser());
  }

  /**
   * Operators that join two operands; SLASH is the Django lexer's own '/' token.
   */
  private static final TokenSet BINARY_OPERATORS = TokenSet.create(Jinja2TokenTypes.ADD, Jinja2TokenTypes.SUB, Jinja2TokenTypes.MUL,
                                                                   SLASH, Jinja2TokenTypes.FLOORDIV, Jinja2TokenTypes.MOD,
                                                                   Jinja2TokenTypes.POW, Jinja2TokenTypes.TILDE);

  public Jinja2TemplateParsing(PsiBuilder builder) {
    super(builder, JINJA2_TAG_PARSER_REGISTRY);
  }

  @Override
  protected TokenSet getTagStarts() {
    // Plain and trim delimiters are accepted alike, so '{%- if x -%}' parses as '{% if x %}' does.
    return TokenSet.create(DJANGO_TAG_START, Jinja2TokenTypes.TAG_START_TRIM);
  }

  @Override
  protected TokenSet getTagEnds() {
    return TokenSet.create(DJANGO_TAG_END, Jinja2TokenTypes.TAG_END_TRIM);
  }

  @Override
  protected TokenSet getExpressionStarts() {
    return TokenSet.create(DJANGO_EXPRESSION_START, Jinja2TokenTypes.EXPRESSION_START_TRIM);
  }

  @Override
  protected TokenSet getExpressionEnds() {
    return TokenSet.create(DJANGO_EXPRESSION_END, Jinja2TokenTypes.EXPRESSION_END_TRIM);
  }

  // <operand> (<operator> <operand> | 'is' ['not'] <test name>)*
  @Override
  public boolean parseExpression() {
    // Each operator closes the marker over everything so far and precede opens a new one at the
    // same start, so nesting is left to right with no precedence: 'a + b * c' gives BINOP(BINOP(a
    // + b) * c).
    PsiBuilder.Marker expression = mark();
    if (!parseOperand()) {
      expression.drop();
      return false;
    }
    while (hasTokenType(BINARY_OPERATORS) || hasTokenType(Jinja2TokenTypes.IS)) {
      if (hasTokenType(Jinja2TokenTypes.IS)) {
        advance();
        // 'x is not defined' gives a TEST holding the test name; a missing name is an error, but
        // the TEST is still closed.
        if (hasTokenType(NOT)) advance();
        if (hasTokenType(ID)) parseNamed(Jinja2ElementTypes.TEST_NAME);
        else error("Test name expected");
        expression.done(Jinja2ElementTypes.TEST);
        expression = expression.precede();
        continue;
      }
      advance();
      // An operator with no operand after it records an error and still closes the BINOP.
      if (!parseOperand()) error("Expression expected");
      expression.done(Jinja2ElementTypes.BINOP);
      expression = expression.precede();
    }
    // The last opened marker never gets an operator, so it is dropped; with no operator at all, a
    // lone operand gets no wrapper node.
    expression.drop();
    return true;
  }

  // <primary> ('|' <filter>)*
  private boolean parseOperand() {
    // Opened before the primary so it spans it; it is then handed to parseFilters.
    final PsiBuilder.Marker filters = mark();
    if (!parsePrimary()) {
      filters.drop();
      return false;
    }
    parseFilters(filters);
    return true;
  }

  // '(' <expression> ')' | '[' <expressions> ']' | '-' <operand> | <filtered expression> ('(' <arguments> ')')?
  private boolean parsePrimary() {
    // Parentheses make no node of their own; the inner expression's node sits inside the enclosing
    // one.
    if (hasTokenType(Jinja2TokenTypes.LPAR)) {
      advance();
      if (!parseExpression()) error("Expression expected");
      expect(Jinja2TokenTypes.RPAR_TOKENSET, "')' expected");
      return true;
    }
    if (hasTokenType(Jinja2TokenTypes.LBRACKET)) {
      final PsiBuilder.Marker list = mark();
      advance();
      parseExpressionList();
      expect(Jinja2TokenTypes.RBRACKET_TOKENSET, "']' expected");
      list.done(Jinja2ElementTypes.LIST);
      return true;
    }
    // Unary minus takes only an operand, not a full expression: '-a + b' gives BINOP(UNARY(a) +
    // b).
    if (hasTokenType(Jinja2TokenTypes.SUB)) {
      final PsiBuilder.Marker unary = mark();
      advance();
      if (!parseOperand()) error("Expression expected");
      unary.done(Jinja2ElementTypes.UNARY);
      return true;
    }
    if (hasTokenType(Jinja2TokenTypes.FLOAT_LITERAL)) {
      parseNamed(Jinja2ElementTypes.CONST);
      return true;
    }
    // A FUNCTION_CALL node is kept only when '(' follows; otherwise the marker is dropped and the
    // filtered expression stands alone.
    final PsiBuilder.Marker call = mark();
    if (!parseFilteredExpression()) {
      call.drop();
      return false;
    }
    if (hasTokenType(Jinja2TokenTypes.LPAR)) {
      advance();
      parseExpressionList();
      expect(Jinja2TokenTypes.RPAR_TOKENSET, "')' expected");
      call.done(Jinja2ElementTypes.FUNCTION_CALL);
    }
    else {
      call.drop();
    }
    return true;
  }

  private void parseExpressionList() {
    // Stops at the first missing expression or missing comma, so '[]' is an empty list and '[a,]'
    // is accepted.
    while (parseExpression()) {
      if (!hasTokenType(COMMA)) break;
      advance();
    }
  }

  private void expect(TokenSet token, String message) {
    // Advances only over the expected token; otherwise an error is recorded and nothing is
    // skipped.
    if (hasTokenType(token)) advance();
    else error(message);
  }

  // <name> (',' <name>)*
  public void parseNameList() {
    // 'a, b' gives two VAR nodes; a trailing comma is consumed and the loop stops at the next
    // non-name.
    while (hasTokenType(ID)) {
      parseNamed(DjangoTemplateElementTypes.VAR);
      if (!hasTokenType(COMMA)) break;
      advance();
    }
  }
}
