/*
 * Calls SqlParserUtil helpers on a hand-built PsiBuilder and checks both their return values and
 * the tree they leave, rendered by SqlGeneratedParserTest.tree. run wraps the steps in a root
 * marker. tokens builds parsers that only advance a fixed number of tokens and return a fixed
 * result, so parsers can be compared by length. Results leave the lambdas through one-element
 * arrays, because a lambda cannot assign captured locals.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.common.SqlGeneratedParserTest;
import com.intellij.sql.dialects.sqlite.SqliteTypes;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.Function;
import org.junit.jupiter.api.Test;

import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.*;

/** The helpers of hand-written SQL parsers: expecting tokens, skipping to stoppers, choosing the best of several parsers. */
class SqlParserUtilTest {
  /** Runs the steps on the text inside a root node and gives the tree. */
  private static String run(String text, Consumer<SqlParserContext> steps) {
    SqlParserDefinition definition = new SqlParserDefinition();
    PsiBuilder builder = new PsiBuilderImpl(null, definition, definition.createLexer(null), text);
    PsiBuilder.Marker root = builder.mark();
    steps.accept(new SqlParserContext(builder));
    while (!builder.eof()) builder.advanceLexer();
    root.done(SqlCompositeElementTypes.SQL_GENERIC_ELEMENT);
    return SqlGeneratedParserTest.tree(builder.getTreeBuilt());
  }

  /**
   * For example, tokens(2, true) moves past two tokens and reports success.
   */
  private static Function<SqlParserContext, Boolean> tokens(int count, boolean result) {
    return context -> {
      for (int i = 0; i < count; i++) context.getBuilder().advanceLexer();
      return result;
    };
  }

  @Test
  void tryConsumeTokenFlagsOneStrayTokenSkipsToTheExpectedOneAndStopsAtStoppers() {
    boolean[] consumed = new boolean[2];
    String tree = run("a b ) ; )", context -> {
      consumed[0] = SqlParserUtil.tryConsumeToken(context, SqlTokens.SQL_RIGHT_PAREN, SqlTokens.SQL_SEMICOLON);
      consumed[1] = SqlParserUtil.tryConsumeToken(context, SqlTokens.SQL_RIGHT_PAREN, SqlTokens.SQL_SEMICOLON);
    });
    assertTrue(consumed[0]);
    assertFalse(consumed[1]);
    // The first call flags 'a', whose text the printer hides behind the message key, wraps b, and
    // consumes ')'. The second call meets the stopper ';' and returns false without consuming it.
    assertEquals("GENERIC_ELEMENT(<unexpected.token.0.expected.1> GENERIC_ELEMENT(b) ) ; ))", tree);
  }

  @Test
  void consumeOneOfTokensReportsOneErrorForAllAlternatives() {
    IElementType[] found = new IElementType[2];
    String tree = run("VACUUM x", context -> {
      found[0] = SqlParserUtil.consumeOneOfTokens(context, false, SqliteTypes.SQLITE_ANALYZE, SqliteTypes.SQLITE_VACUUM);
      found[1] = SqlParserUtil.consumeOneOfTokens(context, false, SqliteTypes.SQLITE_ANALYZE, SqliteTypes.SQLITE_VACUUM);
    });
    assertEquals(SqliteTypes.SQLITE_VACUUM, found[0]);
    assertNull(found[1]);
    // The second call reports a single "expected" error for both alternatives before x, which run
    // then skips.
    assertEquals("GENERIC_ELEMENT(VACUUM <0.expected> x)", tree);
    assertEquals("LEFT PAREN", SqlParserUtil.getPresentableText(SqlTokens.SQL_LEFT_PAREN));
    assertEquals("VACUUM", SqlParserUtil.getPresentableText(SqliteTypes.SQLITE_VACUUM));
    assertEquals("<EOF>", SqlParserUtil.getPresentableText(null));
  }

  @Test
  @SuppressWarnings("unchecked")
  void chooseTheBestParserTakesTheLongestFullMatchElseTheLongestPartialOne() {
    Object[] chosen = new Object[1];
    int[] offset = new int[1];
    run("a b c d", context -> {
      // Tokens start at offsets 0, 2, 4 and 6. The longest full match is two tokens long, so the
      // builder stops at 4, even though the failing parser got further.
      chosen[0] = SqlParserUtil.chooseTheBestParser(context, tokens(1, true), tokens(2, true), tokens(3, false), tokens(2, true));
      offset[0] = context.getBuilder().getCurrentOffset();
    });
    assertEquals(Boolean.TRUE, chosen[0]);
    assertEquals(4, offset[0]);

    run("a b c d", context -> {
      // With no full match, the longest partial one wins: three tokens, offset 6, and its false
      // result.
      chosen[0] = SqlParserUtil.chooseTheBestParser(context, tokens(0, false), tokens(3, false), tokens(1, false));
      offset[0] = context.getBuilder().getCurrentOffset();
    });
    assertEquals(Boolean.FALSE, chosen[0]);
    assertEquals(6, offset[0]);
  }
}
