/*
 * Keeps one ErrorState per PsiBuilder, as user data shared by every rule of a parse. Token
 * matchers record what they wanted at the furthest offset reached, and reportError turns that
 * record into a builder error at most once per offset. Rules wrap themselves in enter and exit
 * calls for error-recording sections, which push and pop frames. A failed pinned section reports,
 * and an eatMore parser lets a section skip tokens under an error node and succeed. Predicate
 * sections pause recording and restore the expected set when they close.
 */
package com.intellij.sql.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.parser.SqlParserUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The runtime of the generated parsers: token matching that records what was expected where,
 * error-recording sections (pinned rules report what was expected, recovery rules skip tokens),
 * and the guards the generated rules call.
 */
public class GeneratedParserUtilBase {
  /**
   * A rule whose level exceeds this fails in recursion_guard_ with an error instead of going
   * deeper.
   */
  public static final int MAX_RECURSION_LEVEL = 1000;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  /**
   * Accepts any one token by advancing past it; fails only at end of input.
   */
  public static final Parser TOKEN_ADVANCER = new Parser() {
    @Override
    public boolean parse(PsiBuilder builder, int level) {
      if (builder.eof()) return false;
      builder.advanceLexer();
      return true;
    }
  };

  private static final Key<ErrorState> ERROR_STATE_KEY = Key.create("SqlGeneratedParser.ErrorState");

  /**
   * Section types treated as predicates: while one is open addExpected records nothing, and
   * closing it restores the expected set.
   */
  private static final String SECTION_NOT = "_SECTION_NOT_";
  private static final String SECTION_AND = "_SECTION_AND_";

  /**
   * One open section. level is the rule depth, used to close sections a deeper rule left open;
   * errorReported, once set, keeps a pinned exit from reporting again.
   */
  private static class Frame {
    final int level;
    final String section;
    final boolean predicate;
    final List<String> savedExpected;
    final int savedExpectedOffset;
    boolean errorReported;

    Frame(int level, String section, ErrorState state) {
      this.level = level;
      this.section = section;
      predicate = SECTION_NOT.equals(section) || SECTION_AND.equals(section);
      savedExpected = predicate ? new ArrayList<String>(state.expected) : null;
      savedExpectedOffset = state.expectedOffset;
    }
  }

  public static class ErrorState {
    private final Deque<Frame> frames = new ArrayDeque<Frame>();
    private final LinkedHashSet<String> expected = new LinkedHashSet<String>();
    /**
     * -1 lies before every offset, so the first addExpected takes its offset; lastErrorOffset uses
     * -1 likewise for no error yet.
     */
    private int expectedOffset = -1;
    private int lastErrorOffset = -1;
    private int predicates;
    public PsiParser parser;
    public SqlLanguageDialect dialect;
  }

  public static ErrorState getErrorState(PsiBuilder builder) {
    ErrorState state = builder.getUserData(ERROR_STATE_KEY);
    if (state == null) {
      state = new ErrorState();
      builder.putUserData(ERROR_STATE_KEY, state);
    }
    return state;
  }

  /**
   * Replaces any earlier state, so nothing recorded in a previous parse with this builder carries
   * over.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser) {
    ErrorState state = new ErrorState();
    state.parser = parser;
    builder.putUserData(ERROR_STATE_KEY, state);
    return builder;
  }

  /**
   * Rules pass level + 1 down; at 1001 an error is added and the rule fails.
   */
  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, int offset, String funcName) {
    builder.error("Empty element parsed in '" + funcName + "' at offset " + offset);
    return false;
  }

  public static boolean invalid_left_marker_guard_(PsiBuilder builder, PsiBuilder.Marker marker, String funcName) {
    if (marker != null) return true;
    builder.error("Invalid left marker in '" + funcName + "'");
    return false;
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    // Compares token types by identity; on a miss the token's presentable text is recorded at the
    // current offset.
    boolean result = builder.getTokenType() == token;
    if (!result) addExpected(builder, SqlParserUtil.getPresentableText(token));
    return result;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (!nextTokenIs(builder, token)) return false;
    builder.advanceLexer();
    return true;
  }

  /** Matches a token by its text, ignoring case (words that are not keywords of the dialect). */
  public static boolean consumeToken(PsiBuilder builder, String text) {
    String tokenText = builder.getTokenText();
    if (tokenText != null && tokenText.equalsIgnoreCase(text)) {
      builder.advanceLexer();
      return true;
    }
    addExpected(builder, text);
    return false;
  }

  /** Records that the text was expected at the current offset; a later offset replaces the earlier ones. */
  public static void addExpected(PsiBuilder builder, String text) {
    ErrorState state = getErrorState(builder);
    if (state.predicates > 0) return;
    int offset = builder.getCurrentOffset();
    // Example: "identifier" at 10, then "number" at 14, leaves {"number"} at 14; a later "string"
    // at 12 is dropped, and a second "number" at 14 is not added twice.
    if (offset > state.expectedOffset) {
      state.expected.clear();
      state.expectedOffset = offset;
    }
    if (offset == state.expectedOffset) state.expected.add(text);
  }

  /** What was expected at the offset: token names and words, empty when the parse got past it. */
  public static Collection<String> getExpected(PsiBuilder builder, int offset) {
    ErrorState state = getErrorState(builder);
    // Returns a copy; a record for any other offset means the parse got past this one or stopped
    // before it, and gives an empty result.
    return state.expectedOffset == offset ? new ArrayList<String>(state.expected) : Collections.<String>emptyList();
  }

  /**
   * Example: {"identifier", "number"} at the current offset with current token from gives
   * "identifier, number expected, got 'from'"; a record for another offset gives "unexpected
   * 'from'", and at end of input "end of file" replaces the quoted token.
   */
  public static String getExpectedMessage(PsiBuilder builder) {
    ErrorState state = getErrorState(builder);
    String tokenText = builder.getTokenText();
    String got = tokenText == null ? "end of file" : "'" + tokenText + "'";
    if (state.expectedOffset == builder.getCurrentOffset() && !state.expected.isEmpty()) {
      return String.join(", ", state.expected) + " expected, got " + got;
    }
    return "unexpected " + got;
  }

  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) reportError(builder);
    return result;
  }

  /** Reports what was expected at the current offset, once per offset. */
  public static void reportError(PsiBuilder builder) {
    ErrorState state = getErrorState(builder);
    int offset = builder.getCurrentOffset();
    if (state.lastErrorOffset != offset) {
      builder.error(getExpectedMessage(builder));
      state.lastErrorOffset = offset;
    }
    // Every open frame is marked, even when the message was a duplicate, so enclosing pinned
    // sections stay silent.
    for (Frame frame : state.frames) frame.errorReported = true;
  }

  public static void enterErrorRecordingSection(PsiBuilder builder, int level, String sectionType) {
    ErrorState state = getErrorState(builder);
    Frame frame = new Frame(level, sectionType, state);
    if (frame.predicate) state.predicates++;
    state.frames.push(frame);
  }

  public static boolean exitErrorRecordingSection(PsiBuilder builder, boolean result, int level, boolean pinned,
                                                  String sectionType, Parser eatMore) {
    ErrorState state = getErrorState(builder);
    // sections left open by a rule deeper down are closed with this one
    while (!state.frames.isEmpty() && state.frames.peek().level > level) close(state, state.frames.pop());
    Frame frame = state.frames.poll();
    if (frame == null) return result;
    close(state, frame);
    if (frame.predicate) return result;
    // reportError marks every frame on the stack, so enclosing pinned sections do not report this
    // failure again.
    if (!result && pinned && !frame.errorReported) {
      state.frames.push(frame);
      reportError(builder);
      state.frames.pop();
    }
    // Recovery: when eatMore accepts the current token, the tokens it keeps accepting are wrapped
    // in one error node carrying the message computed before skipping, and the section succeeds
    // even if result was false.
    if (eatMore != null && !builder.eof() && eatMore.parse(builder, level + 1)) {
      String message = getExpectedMessage(builder);
      int offset = builder.getCurrentOffset();
      PsiBuilder.Marker skipped = builder.mark();
      while (!builder.eof() && eatMore.parse(builder, level + 1)) builder.advanceLexer();
      skipped.error(message);
      // Set to where skipping began, so a later report at that offset adds no second error.
      state.lastErrorOffset = offset;
      for (Frame outer : state.frames) outer.errorReported = true;
      return true;
    }
    return result;
  }

  private static void close(ErrorState state, Frame frame) {
    // Only predicates undo anything: one fewer is open, and the expected set and offset return to
    // the copy taken on entry.
    if (!frame.predicate) return;
    state.predicates--;
    state.expected.clear();
    state.expected.addAll(frame.savedExpected);
    state.expectedOffset = frame.savedExpectedOffset;
  }

  /**
   * Wraps the tokens that eatMoreCondition lets through in one chunkType node, each advanced by
   * parser; with checkBraces a parenthesized part is skipped whole.
   */
  public static boolean parseAsTree(PsiBuilder builder, int level, IElementType chunkType, boolean checkBraces,
                                    Parser parser, Parser eatMoreCondition) {
    PsiBuilder.Marker marker = builder.mark();
    boolean any = false;
    while (!builder.eof() && eatMoreCondition.parse(builder, level)) {
      // A left parenthesis is consumed and its inside becomes a nested chunkType node up to the
      // right parenthesis, which is consumed if present, so the outer eatMoreCondition never sees
      // the inner tokens.
      if (checkBraces && builder.getTokenType() == SqlTokens.SQL_LEFT_PAREN) {
        builder.advanceLexer();
        parseAsTree(builder, level + 1, chunkType, true, parser, new Parser() {
          @Override
          public boolean parse(PsiBuilder builder, int level) {
            return builder.getTokenType() != SqlTokens.SQL_RIGHT_PAREN;
          }
        });
        if (builder.getTokenType() == SqlTokens.SQL_RIGHT_PAREN) builder.advanceLexer();
      }
      else if (!parser.parse(builder, level)) {
        break;
      }
      any = true;
    }
    // When nothing was consumed the marker is dropped and no node is left, yet the call still
    // returns true, so an empty chunk is not a failure.
    if (any) {
      marker.done(chunkType);
    }
    else {
      marker.drop();
    }
    return true;
  }
}
