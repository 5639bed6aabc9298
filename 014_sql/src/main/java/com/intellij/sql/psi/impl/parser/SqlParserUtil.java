/*
 * Static helpers for a hand-written SQL parser that works on the PsiBuilder held by a
 * SqlParserContext. They consume expected tokens, report "expected" and "unexpected" errors, and
 * skip ahead to recovery tokens. They also choose among alternative parsers by trial.
 * tryConsumeToken builds on markTokenAsUnexpectedAndAdvance and consumeAllTokensUpTo, and
 * consumeAllTokensUpTo uses newTokenCondition as its stop test. chooseTheBestParser runs each
 * parser and rolls it back, then runs the winner again, so each parser must be repeatable from the
 * same position.
 */
package com.intellij.sql.psi.impl.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.pratt.MutableMarker;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.SqlMessages;
import com.intellij.sql.dialects.GeneratedParserUtilBase;
import com.intellij.sql.dialects.SqlGeneratedParserUtil;
import com.intellij.sql.dialects.mysql.MysqlTokens;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlKeywordTokenType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class SqlParserUtil {

  private SqlParserUtil() {

  }

  /**
   * Consumes the current token only if it is exactly elementType. On a mismatch nothing is
   * consumed, and an error is added only when optional is false, using the given error text or a
   * generated "expected" message.
   */
  public static boolean consumeToken(SqlParserContext context, boolean optional, IElementType elementType, String error) {
    final PsiBuilder builder = context.getBuilder();
    final IElementType tokenType = builder.getTokenType();
    boolean bad = tokenType != elementType;

    if (bad) {
      if (!optional) {
        final String errorText;
        if (error != null) {
          errorText = error;
        }
        else {
          errorText = SqlMessages.message("0.expected", getPresentableText(elementType));
        }
        builder.error(errorText);
      }
      return false;
    }

    builder.advanceLexer();
    return true;
  }

  @Nullable
  public static IElementType consumeOneOfTokens(SqlParserContext context, boolean optional, IElementType... elementTypes) {
    for (IElementType type : elementTypes) {
      // Each candidate is tried as optional so that a miss adds no error of its own; the first
      // match wins.
      if (consumeToken(context, true, type, null)) {
        return type;
      }
    }
    if (!optional) {
      reportAsExpected(context, elementTypes);
    }
    return null;
  }

  public static void reportAsExpected(SqlParserContext context, IElementType[] elementTypes) {
    ArrayList<String> list = new ArrayList<String>(elementTypes.length);
    for (IElementType elementType : elementTypes) {
      // The MySQL delimiter token is left out of the message. With one name left the message gets
      // that string; otherwise it gets the whole list.
      if (elementType != MysqlTokens.MYSQL_DELIMITER_TOKEN) {
        list.add(getPresentableText(elementType));
      }
    }
    context.getBuilder().error(SqlMessages.message("0.expected", list.size() == 1 ? list.get(0) : list));
  }

  @Nullable
  public static IElementType consumeAllTokensUpTo(SqlParserContext context, IElementType... tokens) {
    // Wraps every token up to one of the given tokens into a SQL_GENERIC_ELEMENT, then returns the
    // token that stopped it.
    SqlGeneratedParserUtil.parseAsTree(context.getBuilder(), 0, SqlCompositeElementTypes.SQL_GENERIC_ELEMENT, true, GeneratedParserUtilBase.TOKEN_ADVANCER, newTokenCondition(tokens));
    return context.getBuilder().getTokenType();
  }

  /**
   * The first argument is the expected token and the rest are stoppers.
   */
  public static boolean tryConsumeToken(SqlParserContext context, IElementType... expectedTypeAndStoppers) {
    assert expectedTypeAndStoppers.length > 0;
    final PsiBuilder builder = context.getBuilder();
    final IElementType tokenType = builder.getTokenType();
    final IElementType expectedType = expectedTypeAndStoppers[0];
    if (tokenType != null && tokenType != expectedType) {
      // A stopper is left unconsumed and gets no error, so an enclosing rule can take it.
      if (ArrayUtil.find(expectedTypeAndStoppers, tokenType) != -1) {
        return false;
      }
      markTokenAsUnexpectedAndAdvance(context, getPresentableText(expectedType));
      // After marking the stray token, the lexer skips to the expected token or a stopper. Parsing
      // resumes here only if the expected token was reached.
      if (expectedType != consumeAllTokensUpTo(context, expectedTypeAndStoppers)) {
        return false;
      }
    }
    // At end of input tokenType is null, so the consume is optional and adds no error.
    return consumeToken(context, tokenType == null, expectedType, null);
  }

  static public String getPresentableText(IElementType elementType) {
    final String name = elementType == null ? "<EOF>" : elementType.toString();
    if (elementType instanceof SqlKeywordTokenType) {
      return name;
    }
    // A name such as "SQL_LEFT_PAREN" becomes "LEFT PAREN". If the name has no underscore, indexOf
    // returns -1 and the whole name is kept.
    return name.length() > 3 ? name.substring(name.indexOf('_') + 1).replace('_', ' ') : name;
  }

  public static void markTokenAsUnexpectedAndAdvance(SqlParserContext context, String expected) {
    markTokenAsUnexpected(context, expected, true);
  }

  public static void markTokenAsUnexpected(SqlParserContext context, String expected, boolean advance) {
    PsiBuilder builder = context.getBuilder();
    // The marker is set before the token, so the error covers it when advancing. Without
    // advancing, the error sits empty at the current position.
    final PsiBuilder.Marker errMarker = builder.mark();
    String curTokenText = builder.getTokenText();
    // The finally block attaches the error even if advancing throws.
    try {
      if (advance) {
        builder.advanceLexer();
      }
    }
    finally {
      String curText = curTokenText == null ? "<EOF>" : curTokenText;
      String message = expected == null ? SqlMessages.message("0.unexpected", curText)
                                        : SqlMessages.message("unexpected.token.0.expected.1", curText, expected);

      errMarker.error(message);
    }
  }

  @Nullable
  public static <T> T chooseTheBestParser(SqlParserContext context, Function<SqlParserContext, T>... parsers) {
    assert parsers.length > 0;
    // some simple backtracking parsing
    int curMaxIdx = 0;
    int curMaxLen = -1;
    int curMaxIdx2 = 0;
    int curMaxLen2 = -1;
    final int base = context.getBuilder().getCurrentOffset();
    for (int i = 0; i < parsers.length; i++) {
      final MutableMarker marker = context.mark();
      boolean leaveThis = false;
      try {
        final T curMarker = parsers[i].fun(context);
        int len = context.getBuilder().getCurrentOffset() - base;
        if (curMarker instanceof MutableMarker && ((MutableMarker)curMarker).isCommitted() || Boolean.TRUE.equals(curMarker)) {
          if (curMaxLen < len) {
            curMaxIdx = i;
            curMaxLen = len;
            // If the last parser is the best committed one, its result is kept and its marker
            // dropped instead of being parsed again.
            leaveThis = i == parsers.length - 1;
            if (leaveThis) return curMarker;
          }
        }
        else if (curMaxLen2 < len && len > 0) {
          curMaxIdx2 = i;
          curMaxLen2 = len;
          leaveThis = curMaxLen < 0 && i == parsers.length - 1;
          if (leaveThis) return curMarker;
        }
      }
      finally {
        if (leaveThis) {
          marker.drop();
        } else {
          // Every other attempt is undone.
          marker.rollback();
        }
      }
    }
    // A committed result beats a longer uncommitted one. For example, if parser 0 commits after 5
    // characters and parser 1 reaches 9 uncommitted, parser 0 is run again.
    if (curMaxLen >= 0) return parsers[curMaxIdx].fun(context);
    if (curMaxLen2 >= 0) return parsers[curMaxIdx2].fun(context);
    return null;
  }

  public static boolean isWhitespaceOrComment(IElementType type) {
    return type == SqlTokens.WHITE_SPACE || isComment(type);
  }

  public static boolean isComment(IElementType type) {
    return SqlParserDefinition.COMMENT_TOKENS.contains(type);
  }

  static GeneratedParserUtilBase.Parser newTokenCondition(final IElementType... endTokens) {
    return new GeneratedParserUtilBase.Parser() {
      @Override
      public boolean parse(PsiBuilder builder, int level) {
        // Returns true to keep parsing and false on any end token.
        final IElementType type = builder.getTokenType();
        for (final IElementType token : endTokens) {
          if (token == type) {
            return false;
          }
        }
        return true;
      }
    };
  }
}
