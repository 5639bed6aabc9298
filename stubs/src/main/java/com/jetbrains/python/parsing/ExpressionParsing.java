// Stand-in for the IDE host (the Python plug-in): parses Python expressions into the tree (names, literals, displays,
// attribute access, calls, subscriptions, unary/binary/conditional operations, tuples); subclasses give the node type
// of a name.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class ExpressionParsing extends Parsing {
  private static final TokenSet BINARY_OPERATIONS = TokenSet.orSet(
    TokenSet.create(PyTokenTypes.OR_KEYWORD, PyTokenTypes.AND_KEYWORD, PyTokenTypes.PLUS, PyTokenTypes.MINUS, PyTokenTypes.MULT,
                    PyTokenTypes.EXP, PyTokenTypes.DIV, PyTokenTypes.FLOORDIV, PyTokenTypes.PERC, PyTokenTypes.LTLT, PyTokenTypes.GTGT,
                    PyTokenTypes.AND, PyTokenTypes.OR, PyTokenTypes.XOR, PyTokenTypes.AT),
    PyTokenTypes.COMPARISON_OPERATIONS);
  private static final TokenSet PREFIX_OPERATIONS = TokenSet.create(PyTokenTypes.NOT_KEYWORD, PyTokenTypes.MINUS, PyTokenTypes.PLUS,
                                                                    PyTokenTypes.TILDE);

  public ExpressionParsing(ParsingContext context) {
    super(context);
  }

  public boolean parseExpression() {
    return parseExpression(false, false);
  }

  /** An expression, or a tuple of them without parentheses ("a, b"); a target expression has no operators. */
  public boolean parseExpression(boolean stopOnIn, boolean isTargetExpression) {
    // stopOnIn is ignored here, while the plug-in's parser uses it to stop before an 'in', as
    // after a for-loop's targets.
    PsiBuilder.Marker tuple = myBuilder.mark();
    if (!parseSingleExpression(isTargetExpression)) {
      tuple.drop();
      myBuilder.error("expression expected");
      return false;
    }
    boolean isTuple = false;
    while (atToken(PyTokenTypes.COMMA)) {
      isTuple = true;
      myBuilder.advanceLexer();
      if (!parseSingleExpression(isTargetExpression)) break;
    }
    if (isTuple) tuple.done(PyElementTypes.TUPLE_EXPRESSION);
    else tuple.drop();
    return true;
  }

  public boolean parseSingleExpression(boolean isTargetExpression) {
    if (isTargetExpression) {
      if (atToken(PyTokenTypes.MULT)) {
        PsiBuilder.Marker star = myBuilder.mark();
        myBuilder.advanceLexer();
        parseMemberExpression(true);
        star.done(PyElementTypes.STAR_EXPRESSION);
        return true;
      }
      return parseMemberExpression(true);
    }
    // A lambda is not parsed here, unlike in the plug-in's parser: its keyword starts no primary,
    // so this returns false.
    PsiBuilder.Marker expr = myBuilder.mark();
    if (!parseBinaryExpression()) {
      expr.drop();
      return false;
    }
    if (atToken(PyTokenTypes.IF_KEYWORD)) {
      myBuilder.advanceLexer();
      parseBinaryExpression();
      checkMatches(PyTokenTypes.ELSE_KEYWORD, "'else' expected");
      parseSingleExpression(false);
      expr.done(PyElementTypes.CONDITIONAL_EXPRESSION);
    }
    else {
      expr.drop();
    }
    return true;
  }

  /** An expression with no trailing error where there is none; false (nothing consumed) where none starts here. */
  public boolean parseExpressionOptional() {
    PsiBuilder.Marker tuple = myBuilder.mark();
    if (!parseSingleExpression(false)) {
      tuple.drop();
      return false;
    }
    boolean isTuple = false;
    while (atToken(PyTokenTypes.COMMA)) {
      isTuple = true;
      myBuilder.advanceLexer();
      if (!parseSingleExpression(false)) break;
    }
    if (isTuple) tuple.done(PyElementTypes.TUPLE_EXPRESSION);
    else tuple.drop();
    return true;
  }

  protected boolean parseTupleExpression(boolean stopOnIn, boolean isTargetExpression, boolean oldTest) {
    return parseExpression(stopOnIn, isTargetExpression);
  }

  protected boolean parseORTestExpression(boolean stopOnIn, boolean isTargetExpression) {
    return parseBinaryExpression();
  }

  /** String literals (adjacent ones joined) as one expression; false where there is none. */
  public boolean parseStringLiteralExpression() {
    if (!PyTokenTypes.STRING_NODES.contains(myBuilder.getTokenType())) return false;
    PsiBuilder.Marker literal = myBuilder.mark();
    while (PyTokenTypes.STRING_NODES.contains(myBuilder.getTokenType())) myBuilder.advanceLexer();
    literal.done(PyElementTypes.STRING_LITERAL_EXPRESSION);
    return true;
  }

  /** The rest of a subscription whose "[" was read after exprStart and before sliceItemStart: slices and indexes up to "]". */
  public void parseSliceEnd(PsiBuilder.Marker exprStart, PsiBuilder.Marker sliceItemStart) {
    parseSliceOrSubscription();
    sliceItemStart.done(PyElementTypes.SLICE_ITEM);
    checkMatches(PyTokenTypes.RBRACKET, "']' expected");
    exprStart.done(PyElementTypes.SLICE_EXPRESSION);
  }

  private boolean parseBinaryExpression() {
    // Every binary operator here shares one level and groups from the left, so in 'a + b * c' the
    // a, '+' and b close one BINARY_EXPRESSION, which precede() then wraps with '*' and c, giving
    // (a + b) * c. The plug-in's parser keeps Python's precedence and gives a + (b * c).
    PsiBuilder.Marker expr = myBuilder.mark();
    if (!parseUnaryExpression(false)) {
      expr.drop();
      return false;
    }
    while (BINARY_OPERATIONS.contains(myBuilder.getTokenType())) {
      boolean notIn = atToken(PyTokenTypes.NOT_KEYWORD);
      myBuilder.advanceLexer();
      if (notIn) checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected");
      else if (atToken(PyTokenTypes.NOT_KEYWORD)) myBuilder.advanceLexer(); // "is not"
      if (!parseUnaryExpression(false)) myBuilder.error("expression expected");
      expr.done(PyElementTypes.BINARY_EXPRESSION);
      expr = expr.precede();
    }
    expr.drop();
    return true;
  }

  /** A prefix operation or a member expression; dialects add their own prefix forms. */
  protected boolean parseUnaryExpression(boolean stopOnCommaAsTupleArgument) {
    if (PREFIX_OPERATIONS.contains(myBuilder.getTokenType())) {
      PsiBuilder.Marker expr = myBuilder.mark();
      myBuilder.advanceLexer();
      if (!parseUnaryExpression(stopOnCommaAsTupleArgument)) myBuilder.error("expression expected");
      expr.done(PyElementTypes.PREFIX_EXPRESSION);
      return true;
    }
    return parseMemberExpression(false);
  }

  /** A primary expression followed by attribute accesses, calls and subscriptions. */
  public boolean parseMemberExpression(boolean isTargetExpression) {
    PsiBuilder.Marker expr = myBuilder.mark();
    if (!parsePrimaryExpression(isTargetExpression)) {
      expr.drop();
      return false;
    }
    while (true) {
      if (atToken(PyTokenTypes.DOT)) {
        myBuilder.advanceLexer();
        checkMatches(PyTokenTypes.IDENTIFIER, "name expected");
        expr.done(getReferenceType());
        expr = expr.precede();
      }
      else if (atToken(PyTokenTypes.LPAR)) {
        parseArgumentList();
        expr.done(PyElementTypes.CALL_EXPRESSION);
        expr = expr.precede();
      }
      else if (atToken(PyTokenTypes.LBRACKET)) {
        myBuilder.advanceLexer();
        parseSliceOrSubscription();
        checkMatches(PyTokenTypes.RBRACKET, "']' expected");
        expr.done(PyElementTypes.SUBSCRIPTION_EXPRESSION);
        expr = expr.precede();
      }
      else {
        break;
      }
    }
    expr.drop();
    return true;
  }

  private void parseSliceOrSubscription() {
    while (!atToken(PyTokenTypes.RBRACKET) && !atForeignToken()) {
      if (matchToken(PyTokenTypes.COLON) || matchToken(PyTokenTypes.COMMA)) continue;
      if (!parseSingleExpression(false)) return;
    }
  }

  public void parseArgumentList() {
    PsiBuilder.Marker list = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!atToken(PyTokenTypes.RPAR) && !atForeignToken()) {
      if (atToken(PyTokenTypes.IDENTIFIER) && myBuilder.lookAhead(1) == PyTokenTypes.EQ) {
        PsiBuilder.Marker keyword = myBuilder.mark();
        myBuilder.advanceLexer();
        myBuilder.advanceLexer();
        if (!parseSingleExpression(false)) myBuilder.error("expression expected");
        keyword.done(PyElementTypes.KEYWORD_ARGUMENT_EXPRESSION);
      }
      else if (atToken(PyTokenTypes.MULT) || atToken(PyTokenTypes.EXP)) {
        PsiBuilder.Marker star = myBuilder.mark();
        myBuilder.advanceLexer();
        parseSingleExpression(false);
        star.done(PyElementTypes.STAR_EXPRESSION);
      }
      else if (!parseSingleExpression(false)) {
        myBuilder.error("expression expected");
        break;
      }
      if (atToken(PyTokenTypes.FOR_KEYWORD)) parseComprehension();
      if (!matchToken(PyTokenTypes.COMMA)) break;
    }
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    list.done(PyElementTypes.ARGUMENT_LIST);
  }

  /** "for x in y if z" after the first item of a display or argument. */
  private void parseComprehension() {
    while (matchToken(PyTokenTypes.FOR_KEYWORD)) {
      parseExpression(true, true);
      parseComprehensionRange(true);
      while (matchToken(PyTokenTypes.IF_KEYWORD)) parseBinaryExpression();
    }
  }

  /** "in y" after the target of a comprehension's "for". */
  protected void parseComprehensionRange(boolean fromUnparenthesizedTuple) {
    if (checkMatches(PyTokenTypes.IN_KEYWORD, "'in' expected")) {
      if (!parseORTestExpression(false, false)) myBuilder.error("expression expected");
    }
  }

  /** A name, a literal, or a parenthesized expression, list, dict or set display. */
  public boolean parsePrimaryExpression(boolean isTargetExpression) {
    IElementType type = myBuilder.getTokenType();
    if (type == PyTokenTypes.IDENTIFIER) {
      PsiBuilder.Marker name = myBuilder.mark();
      myBuilder.advanceLexer();
      name.done(isTargetExpression ? PyElementTypes.TARGET_EXPRESSION : getReferenceType());
      return true;
    }
    if (type == PyTokenTypes.INTEGER_LITERAL || type == PyTokenTypes.FLOAT_LITERAL) {
      PsiBuilder.Marker literal = myBuilder.mark();
      myBuilder.advanceLexer();
      literal.done(type == PyTokenTypes.INTEGER_LITERAL ? PyElementTypes.INTEGER_LITERAL_EXPRESSION : PyElementTypes.FLOAT_LITERAL_EXPRESSION);
      return true;
    }
    if (PyTokenTypes.STRING_NODES.contains(type)) {
      PsiBuilder.Marker literal = myBuilder.mark();
      while (PyTokenTypes.STRING_NODES.contains(myBuilder.getTokenType())) myBuilder.advanceLexer();
      literal.done(PyElementTypes.STRING_LITERAL_EXPRESSION);
      return true;
    }
    if (type == PyTokenTypes.LPAR) {
      // '(a, b)' gets no TUPLE_EXPRESSION inside the PARENTHESIZED_EXPRESSION here, while the
      // plug-in's parser wraps the items in one.
      return parseDisplay(PyTokenTypes.RPAR, PyElementTypes.PARENTHESIZED_EXPRESSION, isTargetExpression);
    }
    if (type == PyTokenTypes.LBRACKET) {
      return parseDisplay(PyTokenTypes.RBRACKET, PyElementTypes.LIST_LITERAL_EXPRESSION, isTargetExpression);
    }
    if (type == PyTokenTypes.LBRACE) {
      // Every brace display becomes DICT_LITERAL_EXPRESSION here, a set included, while the
      // plug-in's parser gives a set SET_LITERAL_EXPRESSION.
      return parseDisplay(PyTokenTypes.RBRACE, PyElementTypes.DICT_LITERAL_EXPRESSION, false);
    }
    return false;
  }

  private boolean parseDisplay(IElementType closing, IElementType nodeType, boolean isTargetExpression) {
    PsiBuilder.Marker display = myBuilder.mark();
    myBuilder.advanceLexer();
    while (!atToken(closing) && !atForeignToken()) {
      PsiBuilder.Marker item = myBuilder.mark();
      if (!parseSingleExpression(isTargetExpression)) {
        item.drop();
        myBuilder.error("expression expected");
        break;
      }
      if (closing == PyTokenTypes.RBRACE && matchToken(PyTokenTypes.COLON)) {
        parseSingleExpression(false);
        item.done(PyElementTypes.KEY_VALUE_EXPRESSION);
      }
      else {
        item.drop();
      }
      // A comprehension gets no node of its own here and stays inside the display, while the
      // plug-in's parser makes comprehension nodes such as LIST_COMP_EXPRESSION.
      if (atToken(PyTokenTypes.FOR_KEYWORD)) parseComprehension();
      if (!matchToken(PyTokenTypes.COMMA)) break;
    }
    checkMatches(closing, "'" + (closing == PyTokenTypes.RPAR ? ")" : closing == PyTokenTypes.RBRACKET ? "]" : "}") + "' expected");
    display.done(nodeType);
    return true;
  }
}
