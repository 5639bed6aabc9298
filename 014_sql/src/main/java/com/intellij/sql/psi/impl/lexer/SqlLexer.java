/*
 * Splits SQL text into tokens in one forward pass: advance lexes the token that starts where the
 * previous one ended, choosing its kind from its first one or two characters, and stores start,
 * end and type for the getters. No state carries over between tokens, so getState is always 0.
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokens;

import java.util.Locale;
import java.util.Map;

/**
 * The SQL lexer: white space, comments, strings, delimited and plain names (a dialect's keywords
 * become their keyword tokens), numbers, parameters and operators.
 */
public class SqlLexer extends LexerBase {
  private final Map<String, IElementType> myKeywords;
  private CharSequence myBuffer;
  private int myEnd;
  /**
   * The current token is [myTokenStart, myTokenEnd); a null myTokenType marks the end.
   */
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  public SqlLexer(Map<String, IElementType> keywords) {
    myKeywords = keywords;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // advance starts from the previous end, so setting it here starts lexing at startOffset.
    myTokenEnd = startOffset;
    advance();
  }

  @Override public int getState() { return 0; }
  @Override public IElementType getTokenType() { return myTokenType; }
  @Override public int getTokenStart() { return myTokenStart; }
  @Override public int getTokenEnd() { return myTokenEnd; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }

  private char at(int offset) {
    // Returns 0 past the end, so lookahead like at(i + 1) needs no bounds check and matches no
    // tested character.
    return offset < myEnd ? myBuffer.charAt(offset) : 0;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    int i = myTokenStart;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = at(i);
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(at(i))) i++;
      finish(i, SqlTokens.WHITE_SPACE);
    }
    else if (c == '-' && at(i + 1) == '-') {
      while (i < myEnd && at(i) != '\n') i++;
      // Stops before '\n', so the newline starts the next whitespace token.
      finish(i, SqlTokens.SQL_LINE_COMMENT);
    }
    else if (c == '/' && at(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(at(i) == '*' && at(i + 1) == '/')) i++;
      finish(Math.min(i + 2, myEnd), SqlTokens.SQL_BLOCK_COMMENT);
    }
    else if (c == '\'') {
      // A doubled quote is an escape: 'it''s' lexes as one string.
      finish(quoted(i, '\''), SqlTokens.SQL_STRING);
    }
    else if (c == '"' || c == '`') {
      finish(quoted(i, c), SqlTokens.SQL_IDENT_DELIMITED);
    }
    else if (Character.isDigit(c) || c == '.' && Character.isDigit(at(i + 1))) {
      // A '.' starts a number only before a digit, so ".5" is a number.
      finish(number(i), SqlTokens.SQL_NUMBER);
    }
    else if (Character.isLetter(c) || c == '_') {
      while (i < myEnd && (Character.isLetterOrDigit(at(i)) || at(i) == '_' || at(i) == '$')) i++;
      // The text is upper-cased in the root locale, so select, Select and SELECT find the same
      // keyword.
      IElementType keyword = myKeywords.get(myBuffer.subSequence(myTokenStart, i).toString().toUpperCase(Locale.ROOT));
      finish(i, keyword != null ? keyword : SqlTokens.SQL_IDENT);
    }
    else if (c == '?' || (c == ':' || c == '$') && (Character.isLetter(at(i + 1)) || at(i + 1) == '_')) {
      // ? takes an optional name or number (?1), while : and $ need a letter or _ next; ":1" lexes
      // as a colon and a number.
      i++;
      while (i < myEnd && (Character.isLetterOrDigit(at(i)) || at(i) == '_')) i++;
      finish(i, SqlTokens.SQL_PARAMETER);
    }
    else {
      operator(i, c);
    }
  }

  private int quoted(int i, char quote) {
    i++;
    while (i < myEnd) {
      if (at(i) == quote) {
        if (at(i + 1) != quote) return i + 1;
        i++;
      }
      i++;
    }
    return myEnd;
  }

  private int number(int i) {
    // Hex takes no fraction or exponent; "0x" with no digits is still a number.
    if (at(i) == '0' && (at(i + 1) == 'x' || at(i + 1) == 'X')) {
      i += 2;
      while (Character.digit(at(i), 16) >= 0) i++;
      return i;
    }
    while (Character.isDigit(at(i))) i++;
    if (at(i) == '.') {
      i++;
      while (Character.isDigit(at(i))) i++;
    }
    // An exponent needs a digit after e or after its sign: "1e-5" is one number, but "1e" ends the
    // number before e, which then lexes as a name.
    if ((at(i) == 'e' || at(i) == 'E') && (Character.isDigit(at(i + 1)) || (at(i + 1) == '+' || at(i + 1) == '-') && Character.isDigit(at(i + 2)))) {
      i += 2;
      while (Character.isDigit(at(i))) i++;
    }
    return i;
  }

  private void operator(int i, char c) {
    char n = at(i + 1);
    switch (c) {
      case '=': if (n == '=') finish(i + 2, SqlTokens.SQL_OP_EQEQ); else finish(i + 1, SqlTokens.SQL_OP_EQ); return;
      case '!': if (n == '=') finish(i + 2, SqlTokens.SQL_OP_NEQ); else finish(i + 1, SqlTokens.SQL_BAD_CHARACTER); return;
      case '<':
        if (n == '>') finish(i + 2, SqlTokens.SQL_OP_NEQ);
        else if (n == '=') finish(i + 2, SqlTokens.SQL_OP_LE);
        else if (n == '<') finish(i + 2, SqlTokens.SQL_OP_LSHIFT);
        else finish(i + 1, SqlTokens.SQL_OP_LT);
        return;
      case '>':
        if (n == '=') finish(i + 2, SqlTokens.SQL_OP_GE);
        else if (n == '>') finish(i + 2, SqlTokens.SQL_OP_RSHIFT);
        else finish(i + 1, SqlTokens.SQL_OP_GT);
        return;
      case '|': if (n == '|') finish(i + 2, SqlTokens.SQL_OP_CONCAT); else finish(i + 1, SqlTokens.SQL_OP_BITOR); return;
      case '&': finish(i + 1, SqlTokens.SQL_OP_BITAND); return;
      case '~': finish(i + 1, SqlTokens.SQL_OP_BITNOT); return;
      case '+': finish(i + 1, SqlTokens.SQL_OP_PLUS); return;
      case '-': finish(i + 1, SqlTokens.SQL_OP_MINUS); return;
      case '*': finish(i + 1, SqlTokens.SQL_ASTERISK); return;
      case '/': finish(i + 1, SqlTokens.SQL_OP_DIV); return;
      case '%': finish(i + 1, SqlTokens.SQL_OP_MODULO); return;
      case '.': finish(i + 1, SqlTokens.SQL_PERIOD); return;
      case ',': finish(i + 1, SqlTokens.SQL_COMMA); return;
      case ';': finish(i + 1, SqlTokens.SQL_SEMICOLON); return;
      case ':': finish(i + 1, SqlTokens.SQL_COLON); return;
      case '@': finish(i + 1, SqlTokens.SQL_AT); return;
      case '(': finish(i + 1, SqlTokens.SQL_LEFT_PAREN); return;
      case ')': finish(i + 1, SqlTokens.SQL_RIGHT_PAREN); return;
      case '[': finish(i + 1, SqlTokens.SQL_LEFT_BRACKET); return;
      case ']': finish(i + 1, SqlTokens.SQL_RIGHT_BRACKET); return;
      // Any other character, such as #, is a one-character bad-character token, so lexing always
      // advances.
      default: finish(i + 1, SqlTokens.SQL_BAD_CHARACTER);
    }
  }

  private void finish(int end, IElementType type) {
    myTokenEnd = end;
    myTokenType = type;
  }
}
