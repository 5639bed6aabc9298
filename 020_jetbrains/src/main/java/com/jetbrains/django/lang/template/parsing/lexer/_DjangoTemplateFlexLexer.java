/*
 * Splits a character buffer of Django template text into token types, returning one token per
 * advance call. Run-length strings are unpacked once into static tables: a character-class map,
 * per-state row offsets, a transition array, state attributes and an action table. advance walks
 * these tables as a state machine and keeps the longest accepted match. The lexical state set by
 * yybegin picks the start state and changes as tags, expressions and comments open and close, and
 * some actions push characters back so the next call rescans them. Callers must call reset before
 * advance.
 */
package com.jetbrains.django.lang.template.parsing.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

@SuppressWarnings({"UnusedDeclaration"})
public class _DjangoTemplateFlexLexer implements FlexLexer, DjangoTemplateTokenTypes {

  private static final int BUFFER_SIZE = 16384;
  // Lexical states are even numbers; stateStartStates maps each one to its start row, for example
  // IN_DJANGO_TAG_STATE 6 maps to 3.
  public static final int IN_DJANGO_TAG_STATE = 6;
  public static final int DJANGO_COMMENT_END_STATE = 12;
  public static final int IN_DJANGO_EXPRESSION_STATE = 8;
  public static final int YYINITIAL = 0;
  public static final int DJANGO_TAG_NAME_STATE = 4;
  public static final int IN_DJANGO_COMMENT_STATE = 10;
  public static final int DJANGO_BLOCK_COMMENT_END_STATE = 14;
  public static final int DJANGO_START_STATE = 2;
  // Index 2k and 2k+1 both hold k, so lexical state n begins at machine state n/2.
  private static final int[] stateStartStates = {
          0, 0,
          1, 1,
          2, 2,
          3, 3,
          4, 4,
          5, 5,
          6, 6,
          7, 7
  };

  private static final String charMapPacked =
          "";
  // Maps every one of the 65536 char values to a character class, which is used as a column offset
  // into a transition row.
  private static final char[] charMap = unpackCharMap("");

  // Indexed by an accepting machine state, this gives the action number that the switch in advance
  // handles.
  private static final int[] actionTable = unpackActionTable();
  private static final String actionTablePacked =
          "";

  private static int[] unpackActionTable(){
    final int[] result = new int[116];
    unpackRuns(actionTablePacked, 0, result);
    return result;
  }
  // Reads (count, value) char pairs and writes value count times; for example, the pair (3, 7)
  // writes 7, 7, 7. Returns the next free index.
  private static int unpackRuns(final String packed, final int start, final int[] data){
    int i = 0;
    int j = start;
    final int len = packed.length();
    while(i < len) {
      int count = packed.charAt(i++);
      final char value = packed.charAt(i++);
      do {
        data[j++] = value;
      } while (--count > 0);
    }
    return j;
  }

  // Holds the start index of each machine state's row inside transitions.
  private static final int[] rowOffsets = unpackRowOffsets();
  private static final String rowOffsetsPacked =
          "";

  private static int[] unpackRowOffsets(){
    final int[] result = new int[116];
    unpackPairs(rowOffsetsPacked, 0, result);
    return result;
  }
  // Joins each pair of chars into one int, high char shifted left 16; for example, chars 1 and 2
  // give 65538.
  private static int unpackPairs(final String packed, final int start, final int[] data){
    int i = 0;
    int j = start;
    final int len = packed.length();
    while(i < len) {
      int high = packed.charAt(i++)<<16;
      data[j++] = high|packed.charAt(i++);
    }
    return j;
  }

  // A flat table read at rowOffsets[state] + charMap[c]; a value of -1 means no transition.
  private static final int[] transitions = unpackTransitions();
  private static final String transitionsPacked =
          "";
  private static final int UNKNOWN_ERROR = 0;
  private static final int NO_MATCH = 1;
  private static final int PUSHBACK_2BIG = 2;

  private static int[] unpackTransitions(){
    final int[] result = new int[3080];
    unpackTransitionPairs(transitionsPacked, 0, result);
    return result;
  }
  private static int unpackTransitionPairs(final String packed, final int start, final int[] data){
    int i = 0;
    int j = start;
    final int len = packed.length();
    while(i < len) {
      int count = packed.charAt(i++);
      int value = packed.charAt(i++);
      // The stored value is one above the real one, so a stored 0 becomes -1, the no-transition
      // marker.
      --value;
      do {
        data[j++] = value;
      } while (--count > 0);
    }
    return j;
  }

  private static final char EMPTY_CHARS[] = new char[0];
  private static final int EOF = -1;
  private static Reader reader = null;
  // Indexed by UNKNOWN_ERROR, NO_MATCH and PUSHBACK_2BIG.
  private static final String ERROR_MESSAGES[] = {
          "",
          "",
          "",
  };
  // Per-state flags: bit 1 marks an accepting state, and bit 8 stops the scan at once after
  // accepting.
  private static final int[] attributes = unpackAttributes();
  private static final String attributesPacked =
          "";

  private static int[] unpackAttributes(){
    final int[] result = new int[116];
    unpackAttributeRuns(attributesPacked, 0, result);
    return result;
  }
  private static int unpackAttributeRuns(final String packed, final int start, final int[] data){
    int i = 0;
    int j = start;
    final int len = packed.length();
    while(i < len) {
      int count = packed.charAt(i++);
      final char value = packed.charAt(i++);
      do {
        data[j++] = value;
      } while (--count > 0);
    }
    return j;
  }

  private int lexicalState = 0;
  // The token text is taken from buffer between tokenStart and markedPos; markedPos is also where
  // the next token begins.
  private CharSequence buffer = "";
  private char[] bufferArray;
  private int markedPos;
  private int loopCount;
  private int searchPos;
  private int tokenStart;
  private int bufferLimit;
  private boolean atStart = true;
  private boolean eofReached;
  private boolean closed;
  private int currentState;

  public _DjangoTemplateFlexLexer(Reader in) {
    this.reader = in;
  }

  public _DjangoTemplateFlexLexer(InputStream in) {
    this(new InputStreamReader(in));
  }

  // The first 112 packed chars form 56 run pairs that fill the map from index 0 upward.
  private static char[] unpackCharMap(final String packedInput) {
    char[] map = new char[65536];
    int i = 0;  /* index in packed string  */
    int j = 0;  /* index in unpacked array */
    while (i < 112) {
      int count = packedInput.charAt(i++);
      final char value = packedInput.charAt(i++);
      do map[j++] = value; while (--count > 0);
    }
    return map;
  }
  public final int getTokenStart() { return tokenStart; }
  // Equals markedPos, since yylength is markedPos minus tokenStart.
  public final int getTokenEnd() { return getTokenStart() + yylength(); }

  // Lexing covers buf from start up to end, and the lexer begins in initialState.
  public void reset(CharSequence buf, int start, int end, int initialState) {
    buffer = buf;
    // When this yields null, every read falls back to buffer.charAt.
    bufferArray = CharArrayUtil.fromSequenceWithoutCopying(buf);
    tokenStart = markedPos = searchPos = start;
    bufferLimit = end;
    loopCount = 0;
    eofReached = false;
    atStart = true;
    yybegin(initialState);
  }
  @SuppressWarnings("UnusedDeclaration")
  private boolean refill() throws java.io.IOException {
    return true;
  }
  public final int yystate() { return lexicalState; }
  public final void yybegin(final int state) { lexicalState = state; }
  public final CharSequence yytext() {
    return buffer.subSequence(tokenStart, markedPos);
  }
  // pos is relative to the current token's start.
  public final char yycharat(final int pos) {
    return bufferArray != null ? bufferArray[tokenStart+pos] : buffer.charAt(tokenStart+pos);
  }
  public final int yylength() { return markedPos - tokenStart; }
  // An error code with no message falls back to the UNKNOWN_ERROR message. The method always ends
  // by throwing an Error.
  private void fail(final int errorCode) {
    String message;
    try {
      message = ERROR_MESSAGES[errorCode];
    }
    catch (final ArrayIndexOutOfBoundsException e) {
      message = ERROR_MESSAGES[UNKNOWN_ERROR];
    }
    throw new Error(message);
  }
  // Shortens the current token so that its last count chars are read again on the next advance. It
  // fails if count exceeds the token length.
  public void yypushback(final int count) {
    if (count > yylength()) fail(PUSHBACK_2BIG);
    markedPos -= count;
  }
  private void markEof() {
    if (!closed) {
      closed = true;
    }
  }
  // Scans from markedPos, recording the latest accepting state and its end, until no transition
  // exists or a stop-flagged state is reached. The recorded action then chooses the token, and
  // cases that return nothing loop to scan again.
  public IElementType advance() throws java.io.IOException {
    int bufferEnd = bufferLimit;
    CharSequence buffer = this.buffer;
    final char[] bufferArray = this.bufferArray;
    final char[] charMap = _DjangoTemplateFlexLexer.charMap;

    final int[] transitions = _DjangoTemplateFlexLexer.transitions;
    final int[] rowOffsets = _DjangoTemplateFlexLexer.rowOffsets;
    final int[] attributes = _DjangoTemplateFlexLexer.attributes;
    while (true) {
      int markedPosL = markedPos;
      int action = -1;

      tokenStart = markedPosL;
      searchPos = markedPosL;
      int currentPos = markedPosL;
      // Restarts the machine at the start row of the current lexical state for each new token.
      currentState = stateStartStates[lexicalState];
      int input;  /* the current character */

      while (true) {
        if (currentPos < bufferEnd) {
          input = bufferArray != null ? bufferArray[currentPos++] : buffer
                  .charAt(currentPos++);
        } else {
          if (eofReached) {
            input = EOF;
            break;
          }
          // Fields are written back before refill and reloaded after it. Since refill returns
          // true, reaching bufferEnd ends the scan with EOF.
          searchPos = currentPos;
          markedPos = markedPosL;
          final boolean eof = refill();
          currentPos = searchPos;
          markedPosL = markedPos;
          buffer = this.buffer;
          bufferEnd = bufferLimit;
          if (eof) {
            input = EOF;
            break;
          }
          input = bufferArray != null ? bufferArray[currentPos++]
                  : buffer.charAt(currentPos++);
        }
        /* next state = transitions[(row in rowOffsets)+(offset in charMap)] */
        int next = transitions[rowOffsets[currentState] + charMap[input]];
        // No transition: the longest match seen so far, if any, stands.
        if (next == -1) {
          break;
        }
        currentState = next;
        int attribute = attributes[currentState];
        if ((attribute & 1) != 1) {
          continue;
        }
        // Remembers this accepting state and end so that a later failed transition falls back to
        // it (longest match).
        action = currentState;
        markedPosL = currentPos;
        if ((attribute & 8) == 8) {
          break;
        }
      }

      // Commits the end of the chosen match; any characters read past it are scanned again next
      // time.
      markedPos = markedPosL;
      switch (action < 0 ? action : actionTable[action]) {
        case 1:
          return TEMPLATE_CHARACTERS;
        case 2:
          return TokenType.BAD_CHARACTER;
        case 3:
          return WHITESPACE;
        case 4:
          yybegin(YYINITIAL);
          // Gives back the last matched character so that YYINITIAL rescans it.
          yypushback(1);
          return DJANGO_LINE_END_INSIDE_TAG;
        case 5:
          yybegin(IN_DJANGO_TAG_STATE);
          return DJANGO_TAG_NAME;
        case 6:
          return SYMBOL;
        case 7:
          return ID;
        case 8:
          return DOT;
        case 9:
          return COMMA;
        case 10:
          return INT_LITERAL;
        case 11:
          return SINGLE_QUOTED_STRING_LITERAL;
        case 12:
          return DOUBLE_QUOTED_STRING_LITERAL;
        case 13:
          return ASSIGN;
        case 14:
          return GREATER;
        case 15:
          return LESS;
        case 16:
          return FILTER;
        case 17:
          return COLON;
        case 18:
          return SLASH;
        case 19:
          yybegin(DJANGO_START_STATE);
          // Leaves the final two chars, the tag opener, for DJANGO_START_STATE. For example, a
          // match "ab{%" returns "ab" as TEMPLATE_CHARACTERS, and the next call starts at "{%".
          yypushback(2);
          {
            if (yytext().length() != 0) {
              return TEMPLATE_CHARACTERS;
            }
          }
          // Nothing came before the opener, so the loop rescans it at once in the new state.
          break;
        case 20:
          yybegin(IN_DJANGO_EXPRESSION_STATE);
          return DJANGO_EXPRESSION_START;
        case 21:
          yybegin(DJANGO_TAG_NAME_STATE);
          return DJANGO_TAG_START;
        case 22:
          yybegin(YYINITIAL);
          // Keeps only the first two characters as the comment start. For example, a 6-char match
          // pushes back 4.
          yypushback(yylength() - 2);
          return DJANGO_COMMENT_START_WITHOUT_END;
        case 23:
          yybegin(YYINITIAL);
          return DJANGO_COMMENT_END_WITHOUT_START;
        case 24:
          yybegin(DJANGO_START_STATE);
          // Hands the last two characters to DJANGO_START_STATE without emitting a token.
          yypushback(2);
          break;
        case 25:
          yybegin(YYINITIAL);
          return DJANGO_TAG_END;
        case 26:
          return OR;
        case 27:
          return AS;
        case 28:
          return IN;
        case 29:
          return BY;
        case 30:
          return EQUAL;
        case 31:
          return NOT_EQUAL;
        case 32:
          return GREATER_OR_EQUAL;
        case 33:
          return LESS_OR_EQUAL;
        case 34:
          yybegin(YYINITIAL);
          return DJANGO_EXPRESSION_END;
        case 35:
          yybegin(DJANGO_COMMENT_END_STATE);
          // Keeps the closing two characters out of the comment body so that
          // DJANGO_COMMENT_END_STATE matches them.
          yypushback(2);
          return DJANGO_COMMENT;
        case 36:
          yybegin(YYINITIAL);
          return DJANGO_COMMENT_END;
        case 37:
          return NOT;
        case 38:
          return AND;
        case 39:
          yybegin(IN_DJANGO_COMMENT_STATE);
          // Keeps the first two characters as the start token and rescans the rest in
          // IN_DJANGO_COMMENT_STATE.
          yypushback(yylength() - 2);
          return DJANGO_COMMENT_START;
        case 40:
          return I18N_STRING_LITERAL;
        case 41:
          yybegin(YYINITIAL);
          return DJANGO_UNCLOSED_BLOCK_COMMENT;
        case 42:
          yybegin(YYINITIAL);
          return DJANGO_COMMENT;
        // The match is consumed with no token, and the outer loop starts the next match after it.
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
        case 51:
        case 52:
        case 53:
        case 54:
        case 55:
        case 56:
        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
        case 76:
        case 77:
        case 78:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
          break;
        default:
          // Reached when no accepting state was found (action -1). Returning null is allowed only
          // at end of input with nothing consumed; any other unmatched input throws NO_MATCH.
          if (input == EOF && tokenStart == searchPos) {
            eofReached = true;
            markEof();
            return null;
          } else fail(NO_MATCH);
      }
    }
  }
}
