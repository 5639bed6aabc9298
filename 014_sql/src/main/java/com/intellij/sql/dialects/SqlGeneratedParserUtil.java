/*
 * Hand-written rules the generated SQL parsers call. Operands that are not literals, unary or
 * parenthesized go to SqlGeneratedParser.primary_expression, so the two call each other.
 * parseSimpleExpression reads binary operators by precedence climbing over BINARY_PRIORITIES,
 * building left-nested nodes with precede. Failing rules record what they wanted through
 * addExpected, which feeds the base class's error messages. Which keywords may serve as names
 * depends on the dialect in the builder's ErrorState; with none set, no keyword can.
 */
package com.intellij.sql.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlGeneratedParser;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;

import java.util.HashMap;
import java.util.Map;

/**
 * The hand-written rules the generated SQL parsers call: identifiers, references, literals and
 * simple (operator) expressions over the common primary expression.
 */
public class SqlGeneratedParserUtil extends GeneratedParserUtilBase {
  /** Binary operators and their priority; a higher one binds tighter. */
  private static final Map<IElementType, Integer> BINARY_PRIORITIES = new HashMap<IElementType, Integer>();

  static {
    // Example: in "a OR b AND c" AND (2) outranks OR (1), so b AND c groups first; concatenation
    // (8) binds tightest, and unary minus, plus and bitwise not parse their operand at 9, above
    // all of these.
    BINARY_PRIORITIES.put(SqlTokens.SQL_OR, 1);
    BINARY_PRIORITIES.put(SqlTokens.SQL_AND, 2);
    for (IElementType type : new IElementType[]{SqlTokens.SQL_OP_EQ, SqlTokens.SQL_OP_EQEQ, SqlTokens.SQL_OP_NEQ, SqlTokens.SQL_IS, SqlTokens.SQL_LIKE}) {
      BINARY_PRIORITIES.put(type, 3);
    }
    for (IElementType type : new IElementType[]{SqlTokens.SQL_OP_LT, SqlTokens.SQL_OP_LE, SqlTokens.SQL_OP_GT, SqlTokens.SQL_OP_GE}) {
      BINARY_PRIORITIES.put(type, 4);
    }
    for (IElementType type : new IElementType[]{SqlTokens.SQL_OP_BITAND, SqlTokens.SQL_OP_BITOR, SqlTokens.SQL_OP_LSHIFT, SqlTokens.SQL_OP_RSHIFT}) {
      BINARY_PRIORITIES.put(type, 5);
    }
    BINARY_PRIORITIES.put(SqlTokens.SQL_OP_PLUS, 6);
    BINARY_PRIORITIES.put(SqlTokens.SQL_OP_MINUS, 6);
    BINARY_PRIORITIES.put(SqlTokens.SQL_ASTERISK, 7);
    BINARY_PRIORITIES.put(SqlTokens.SQL_OP_DIV, 7);
    BINARY_PRIORITIES.put(SqlTokens.SQL_OP_MODULO, 7);
    BINARY_PRIORITIES.put(SqlTokens.SQL_OP_CONCAT, 8);
  }

  public static SqlLanguageDialect getDialect(PsiBuilder builder) {
    return getErrorState(builder).dialect;
  }

  /** An identifier: a plain or delimited name, or a keyword the dialect does not reserve. */
  public static boolean parseIdentifier(PsiBuilder builder, int level) {
    IElementType type = builder.getTokenType();
    SqlLanguageDialect dialect = getDialect(builder);
    // A keyword counts only when a dialect is set and does not reserve it; SQL_AND, reserved by
    // SqliteDialect, never becomes a name there.
    boolean keyword = type instanceof SqlKeywordTokenType && dialect != null && !dialect.isReservedKeyword(type);
    if (type != SqlTokens.SQL_IDENT && type != SqlTokens.SQL_IDENT_DELIMITED && !keyword) {
      addExpected(builder, "identifier");
      return false;
    }
    // Remapped before advancing, so the leaf inside the SQL_IDENTIFIER node has the identifier
    // type.
    if (keyword) builder.remapCurrentToken(SqlTokens.SQL_IDENT);
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(SqlCompositeElementTypes.SQL_IDENTIFIER);
    return true;
  }

  /** identifier ('.' identifier)*, each qualified part a node of the given type. */
  public static boolean parseReference(PsiBuilder builder, int level, IElementType type) {
    if (!recursion_guard_(builder, level, "parseReference")) return false;
    PsiBuilder.Marker marker = builder.mark();
    if (!parseIdentifier(builder, level + 1)) {
      marker.rollbackTo();
      return false;
    }
    // Example: "s.t.c" becomes three nested nodes of the given type, s inside s.t inside s.t.c,
    // each new one wrapping the last through precede.
    marker.done(type);
    while (builder.getTokenType() == SqlTokens.SQL_PERIOD) {
      marker = marker.precede();
      builder.advanceLexer();
      // A period with no identifier after it is reported, but the node is still closed and the
      // reference succeeds.
      report_error_(builder, parseIdentifier(builder, level + 1));
      marker.done(type);
    }
    return true;
  }

  /** [name '.'] tail: the name, when a period follows it, is a reference of the given type. */
  public static boolean parseOptReferenceDotTail(PsiBuilder builder, int level, IElementType type, Parser tail) {
    if (!recursion_guard_(builder, level, "parseOptReferenceDotTail")) return false;
    // The name is tried only when a period follows it: "t.col" makes t a reference, consumes the
    // period and leaves col to tail; if no identifier is there, the rollback lets tail start at
    // the same token.
    if (builder.lookAhead(1) == SqlTokens.SQL_PERIOD) {
      PsiBuilder.Marker marker = builder.mark();
      if (parseIdentifier(builder, level + 1)) {
        marker.done(type);
        builder.advanceLexer();
      }
      else {
        marker.rollbackTo();
      }
    }
    return tail.parse(builder, level);
  }

  /** A parameter (?, ?1, :name, $name). */
  public static boolean parseCustomReferenceExpression(PsiBuilder builder, int level) {
    if (builder.getTokenType() != SqlTokens.SQL_PARAMETER) return false;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(SqlCompositeElementTypes.SQL_PARAMETER_REFERENCE);
    return true;
  }

  /** The argument list of the functions that take a star: '(' '*' ')'. */
  public static boolean parseKnownFunctionArgumentList(PsiBuilder builder, int level) {
    // Needs exactly '(' '*' ')' or consumes nothing; the list node holds only the star, and the
    // parentheses stay outside it.
    if (builder.getTokenType() != SqlTokens.SQL_LEFT_PAREN || builder.lookAhead(1) != SqlTokens.SQL_ASTERISK ||
        builder.lookAhead(2) != SqlTokens.SQL_RIGHT_PAREN) {
      return false;
    }
    builder.advanceLexer();
    PsiBuilder.Marker list = builder.mark();
    builder.advanceLexer();
    list.done(SqlCompositeElementTypes.SQL_EXPRESSION_LIST);
    builder.advanceLexer();
    return true;
  }

  /** A number with an optional sign. */
  public static boolean parseNumber(PsiBuilder builder, int level) {
    PsiBuilder.Marker marker = builder.mark();
    if (builder.getTokenType() == SqlTokens.SQL_OP_MINUS || builder.getTokenType() == SqlTokens.SQL_OP_PLUS) builder.advanceLexer();
    if (builder.getTokenType() != SqlTokens.SQL_NUMBER) {
      // Rolling back also gives back a consumed sign, so "-x" leaves the minus for other rules.
      marker.rollbackTo();
      addExpected(builder, "number");
      return false;
    }
    builder.advanceLexer();
    marker.done(SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION);
    return true;
  }

  public static boolean parseString(PsiBuilder builder, int level) {
    if (builder.getTokenType() != SqlTokens.SQL_STRING) {
      addExpected(builder, "string");
      return false;
    }
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION);
    return true;
  }

  /** An expression of operators whose priority is at least the given one, over operands. */
  public static boolean parseSimpleExpression(PsiBuilder builder, int level, int priority) {
    if (!recursion_guard_(builder, level, "parseSimpleExpression")) return false;
    PsiBuilder.Marker marker = builder.mark();
    // A failed operand leaves nothing consumed and records "expression".
    if (!parseOperand(builder, level + 1)) {
      marker.rollbackTo();
      addExpected(builder, "expression");
      return false;
    }
    while (true) {
      // Example: "a - b - c" parses b at priority 7, where - (6) stops it, giving (a - b) - c; in
      // "a + b * c" the * (7) continues inside, giving a + (b * c).
      Integer operator = BINARY_PRIORITIES.get(builder.getTokenType());
      if (operator == null || operator < priority) break;
      builder.advanceLexer();
      // A NOT straight after an operator, as in IS NOT, is taken as part of the operator.
      if (builder.getTokenType() == SqlTokens.SQL_NOT) builder.advanceLexer();
      report_error_(builder, parseSimpleExpression(builder, level + 1, operator + 1));
      // The finished node is wrapped by a new marker, so it becomes the left operand of any next
      // operator; the last unused marker is dropped after the loop.
      marker.done(SqlCompositeElementTypes.SQL_BINARY_EXPRESSION);
      marker = marker.precede();
    }
    marker.drop();
    return true;
  }

  private static boolean parseOperand(PsiBuilder builder, int level) {
    IElementType type = builder.getTokenType();
    if (type == SqlTokens.SQL_NUMBER || type == SqlTokens.SQL_STRING || type == SqlTokens.SQL_NULL) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      marker.done(SqlCompositeElementTypes.SQL_LITERAL_EXPRESSION);
      return true;
    }
    if (type == SqlTokens.SQL_OP_MINUS || type == SqlTokens.SQL_OP_PLUS || type == SqlTokens.SQL_OP_BITNOT || type == SqlTokens.SQL_NOT) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      // NOT parses its operand at 3, so "NOT a = b" is NOT (a = b) but "NOT a AND b" is (NOT a)
      // AND b; the others use 9, so "-a * b" is (-a) * b. The node is closed and true returned
      // even when the operand fails.
      report_error_(builder, parseSimpleExpression(builder, level + 1, type == SqlTokens.SQL_NOT ? 3 : 9));
      marker.done(SqlCompositeElementTypes.SQL_UNARY_EXPRESSION);
      return true;
    }
    if (type == SqlTokens.SQL_LEFT_PAREN) {
      PsiBuilder.Marker marker = builder.mark();
      builder.advanceLexer();
      boolean result = report_error_(builder, parseSimpleExpression(builder, level + 1, 0));
      // The closing parenthesis is checked only after an inner expression parsed, and the node is
      // closed either way.
      if (result) report_error_(builder, consumeToken(builder, SqlTokens.SQL_RIGHT_PAREN));
      marker.done(SqlCompositeElementTypes.SQL_PAREN_EXPRESSION);
      return true;
    }
    return SqlGeneratedParser.primary_expression(builder, level);
  }
}
