/*
 * Parses text with the common generated SQL parser under a SQL_GENERIC_ELEMENT root and prints the
 * AST in a compact form, so each test compares one string. parse builds a PsiBuilderImpl with a
 * null project over the definition's lexer. tree is public because the parser-util tests use it to
 * render their own trees.
 */
package com.intellij.sql.dialects.common;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.parser.SqlParserDefinition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules of the common expression parser: calls, qualifiers, array items and ranges, at-references, recovery. */
public class SqlGeneratedParserTest {
  static String parse(String text) {
    SqlParserDefinition definition = new SqlParserDefinition();
    PsiBuilderImpl builder = new PsiBuilderImpl(null, definition, definition.createLexer(null), text);
    return tree(new SqlGeneratedParser().parse(SqlCompositeElementTypes.SQL_GENERIC_ELEMENT, builder));
  }

  /**
   * Whitespace renders as an empty string and is skipped. An error element shows only its
   * description in angle brackets, and a leaf shows its text. A composite shows its type with
   * every "SQL_" removed, then its children in parentheses, separated by single spaces. For
   * example, "count(*)" renders as GENERIC_ELEMENT(FUNCTION_CALL(REFERENCE(IDENTIFIER(count)) (
   * EXPRESSION_LIST(*) ))).
   */
  public static String tree(ASTNode node) {
    if (node.getElementType() == TokenType.WHITE_SPACE) return "";
    if (node.getPsi() instanceof PsiErrorElement error) return "<" + error.getErrorDescription() + ">";
    if (node.getFirstChildNode() == null) return node.getText();
    StringBuilder result = new StringBuilder(node.getElementType().toString().replace("SQL_", "")).append("(");
    String separator = "";
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      String text = tree(child);
      if (text.isEmpty()) continue;
      result.append(separator).append(text);
      // The separator is set only after a child is printed, so skipped whitespace never adds an
      // extra space.
      separator = " ";
    }
    return result.append(")").toString();
  }

  @Test
  void buildsCallsQualifiersArrayItemsRangesAndAtReferences() {
    assertEquals("GENERIC_ELEMENT(FUNCTION_CALL(REFERENCE(REFERENCE(IDENTIFIER(a)) . IDENTIFIER(b)) ( EXPRESSION_LIST(LITERAL_EXPRESSION(1) , " +
                 "BINARY_EXPRESSION(REFERENCE(IDENTIFIER(x)) [ BINARY_EXPRESSION(LITERAL_EXPRESSION(2) : LITERAL_EXPRESSION(3)) ])) ) " +
                 "@ GENERIC_AT_REFERENCE(IDENTIFIER(link) . IDENTIFIER(x))))",
                 parse("a.b(1, x[2:3])@link.x"));
    assertEquals("GENERIC_ELEMENT(FUNCTION_CALL(REFERENCE(IDENTIFIER(count)) ( EXPRESSION_LIST(*) )))", parse("count(*)"));
    // "db..t" nests a reference whose middle identifier is absent, without producing an error
    // element.
    assertEquals("GENERIC_ELEMENT(REFERENCE(REFERENCE(REFERENCE(IDENTIFIER(db)) .) . IDENTIFIER(t)))", parse("db..t"));
  }

  @Test
  void recoversInsideArgumentListsAndReportsWhatWasExpected() {
    // The stray 2 is reported as unexpected and the argument list continues, so the parameter and
    // the string that follow still parse.
    assertEquals("GENERIC_ELEMENT(FUNCTION_CALL(REFERENCE(IDENTIFIER(f)) ( EXPRESSION_LIST(LITERAL_EXPRESSION(1) <unexpected '2'> , " +
                 "PARAMETER_REFERENCE(?) , LITERAL_EXPRESSION('s')) )))",
                 parse("f(1 2, ?, 's')"));
    assertEquals("GENERIC_ELEMENT(REFERENCE(REFERENCE(IDENTIFIER(a)) .) <identifier expected, got end of file>)", parse("a."));
    assertEquals("GENERIC_ELEMENT(FUNCTION_CALL(REFERENCE(IDENTIFIER(f)) ( EXPRESSION_LIST(LITERAL_EXPRESSION(1)) " +
                 "<COMMA, RIGHT PAREN expected, got end of file>))", parse("f(1"));
  }
}
