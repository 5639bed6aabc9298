/*
 * Produces one token per advance call from the range given to reset, keeping its bounds in myStart
 * and myEnd and the lexing mode in myState. advance tries, in order, white space, the two url
 * states, the dialect hook, comments, strings, SGML comment delimiters, numbers, names, hashes,
 * at-keywords, "!important", the two-character attribute operators and single punctuation. The url
 * states chain over calls: "url" sets URL_START, a '(' then sets URL, and the next token runs to
 * ')' or white space. reset must come before advance.
 */
package com.intellij.psi.css.impl.lexing;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.tree.IElementType;

/**
 * Splits CSS text into the CssElementTypes tokens, written by hand in the shape of a JFlex lexer. Dialects (LESS,
 * SCSS) extend it through {@link #dialectToken}. "url(" is the url start "url" and a parenthesis; the address that
 * follows is one token (states {@link #URL_START} and {@link #URL}).
 */
public class _CssLexer implements FlexLexer, CssElementTypes {
  public static final int YYINITIAL = 0;
  public static final int URL = 1;
  public static final int URL_START = 2;

  protected CharSequence myBuffer;
  protected int myStart;
  protected int myEnd;
  protected int myBufferEnd;
  private int myState;

  public _CssLexer() {
  }

  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
  }

  public void yybegin(int state) {
    myState = state;
  }

  public int yystate() {
    return myState;
  }

  public int getTokenStart() {
    return myStart;
  }

  public int getTokenEnd() {
    return myEnd;
  }

  /**
   * Reads past the range end as '\0', which matches no test below, so lookaheads such as
   * charAt(myStart + 1) need no bounds checks.
   */
  protected char charAt(int offset) {
    return offset < myBufferEnd ? myBuffer.charAt(offset) : '\0';
  }

  protected boolean startsWith(int offset, String text, boolean ignoreCase) {
    // A match that would run past the range end fails at once, so subSequence never reads outside
    // it.
    if (offset + text.length() > myBufferEnd) return false;
    return myBuffer.subSequence(offset, offset + text.length()).toString().regionMatches(ignoreCase, 0, text, 0, text.length());
  }

  protected static boolean isNameStart(char c) {
    // Any char above 127 counts as a name start.
    return Character.isLetter(c) || c == '_' || c > 127;
  }

  protected static boolean isNameChar(char c) {
    return isNameStart(c) || Character.isDigit(c) || c == '-';
  }

  /** The end of the name (letters, digits, '-', '_', escapes) that starts at the offset. */
  protected int nameEnd(int offset) {
    while (offset < myBufferEnd) {
      char c = charAt(offset);
      // A backslash takes the next char along, so an escaped char stays in the name; a backslash
      // that is the last char ends the name before it.
      if (c == '\\' && offset + 1 < myBufferEnd) offset += 2;
      else if (isNameChar(c)) offset++;
      else break;
    }
    return offset;
  }

  /** True where a name starts at the offset, with one leading '-' allowed (vendor names such as -moz-x). */
  protected boolean isNameAt(int offset) {
    char c = charAt(offset);
    // Example: "-moz-x" tests 'm' and is a name; "--x" tests the second '-' and is not.
    if (c == '-') c = charAt(offset + 1);
    return isNameStart(c) || c == '\\';
  }

  /** A dialect's own token at the current place (myEnd set past it), or null to lex it as CSS. */
  protected IElementType dialectToken(char c) {
    // Null leaves every char to the CSS rules; an override that returns a token must set myEnd,
    // since advance returns it as is.
    return null;
  }

  public IElementType advance() {
    // A null result marks the end of the range.
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    char c = charAt(myStart);
    // White space is handled before the url states and leaves them in place, so "url( x )" still
    // lexes x as a CSS_URL.
    if (Character.isWhitespace(c)) {
      myEnd = myStart + 1;
      while (myEnd < myBufferEnd && Character.isWhitespace(charAt(myEnd))) myEnd++;
      return CSS_WHITE_SPACE;
    }
    // URL_START lasts one non-space token: anything but '(' falls back to YYINITIAL and is lexed
    // normally.
    if (myState == URL_START) {
      myState = YYINITIAL;
      if (c == '(') {
        myEnd = myStart + 1;
        myState = URL;
        return CSS_LPAREN;
      }
    }
    if (myState == URL) {
      myState = YYINITIAL;
      // A quoted address or an empty "url()" goes through the normal rules; only a bare address
      // becomes one CSS_URL, ending at ')' or white space.
      if (c != '"' && c != '\'' && c != ')') {
        myEnd = myStart;
        while (myEnd < myBufferEnd && charAt(myEnd) != ')' && !Character.isWhitespace(charAt(myEnd))) myEnd++;
        return CSS_URL;
      }
    }
    IElementType dialect = dialectToken(c);
    if (dialect != null) return dialect;
    myEnd = myStart + 1;
    if (c == '/' && charAt(myStart + 1) == '*') {
      myEnd = myStart + 2;
      while (myEnd < myBufferEnd && !(charAt(myEnd) == '*' && charAt(myEnd + 1) == '/')) myEnd++;
      myEnd = Math.min(myEnd + 2, myBufferEnd);
      return CSS_COMMENT;
    }
    if (c == '"' || c == '\'') {
      while (myEnd < myBufferEnd && charAt(myEnd) != c && charAt(myEnd) != '\n') myEnd += charAt(myEnd) == '\\' ? 2 : 1;
      if (charAt(myEnd) == c) myEnd++;
      // A trailing backslash can push myEnd one past the end; this pulls it back.
      myEnd = Math.min(myEnd, myBufferEnd);
      return CSS_STRING_TOKEN;
    }
    if (startsWith(myStart, "<!--", false)) {
      myEnd = myStart + 4;
      return CSS_CDO;
    }
    if (startsWith(myStart, "-->", false)) {
      myEnd = myStart + 3;
      return CSS_CDC;
    }
    // Digits with an optional '.' and more digits, or '.' then digits; in "1." the '.' is left as
    // CSS_PERIOD, and units or '%' come as separate tokens.
    if (Character.isDigit(c) || c == '.' && Character.isDigit(charAt(myStart + 1))) {
      while (Character.isDigit(charAt(myEnd))) myEnd++;
      if (charAt(myEnd) == '.' && Character.isDigit(charAt(myEnd + 1))) {
        myEnd++;
        while (Character.isDigit(charAt(myEnd))) myEnd++;
      }
      return CSS_NUMBER;
    }
    if (isNameAt(myStart)) {
      // Checked before the plain name so "url(" is no function token; myEnd stops after "url",
      // leaving '(' for URL_START.
      if (startsWith(myStart, "url(", true)) {
        myEnd = myStart + 3;
        myState = URL_START;
        return CSS_URI_START;
      }
      myEnd = nameEnd(myStart + 1);
      // A name followed straight by '(' is a function token that does not include the '('.
      return charAt(myEnd) == '(' ? CSS_FUNCTION_TOKEN : CSS_IDENT;
    }
    // A lone '#' falls through to the switch and becomes CSS_BAD_CHARACTER.
    if (c == '#' && (isNameChar(charAt(myStart + 1)) || charAt(myStart + 1) == '\\')) {
      myEnd = nameEnd(myStart + 1);
      return CSS_HASH;
    }
    if (c == '@' && isNameAt(myStart + 1)) {
      // The names match case-insensitively: "@Media" gives CSS_MEDIA_SYM, an unlisted name
      // CSS_ATKEYWORD.
      myEnd = nameEnd(myStart + 2);
      String name = myBuffer.subSequence(myStart + 1, myEnd).toString().toLowerCase();
      switch (name) {
        case "import": return CSS_IMPORT_SYM;
        case "media": return CSS_MEDIA_SYM;
        case "page": return CSS_PAGE_SYM;
        case "font-face": return CSS_FONTFACE_SYM;
        case "charset": return CSS_CHARSET_SYM;
        case "namespace": return CSS_NAMESPACE_SYM;
        default: return CSS_ATKEYWORD;
      }
    }
    if (c == '!') {
      int i = myStart + 1;
      while (Character.isWhitespace(charAt(i))) i++;
      // "! IMPORTANT" is one token, white space included; "!importantx" or a lone '!' is a
      // one-char BAD_CHARACTER, myEnd having been set above.
      if (startsWith(i, "important", true) && !isNameChar(charAt(i + 9))) {
        myEnd = i + 9;
        return CSS_IMPORTANT;
      }
      return TokenType.BAD_CHARACTER;
    }
    if (c == '~' && charAt(myStart + 1) == '=') {
      myEnd = myStart + 2;
      return CSS_INCLUDES;
    }
    if (c == '|' && charAt(myStart + 1) == '=') {
      myEnd = myStart + 2;
      return CSS_DASHMATCH;
    }
    // Each remaining token is one char long, as set above.
    switch (c) {
      case '{': return CSS_LBRACE;
      case '}': return CSS_RBRACE;
      case '(': return CSS_LPAREN;
      case ')': return CSS_RPAREN;
      case '[': return CSS_LBRACKET;
      case ']': return CSS_RBRACKET;
      case ':': return CSS_COLON;
      case ';': return CSS_SEMICOLON;
      case ',': return CSS_COMMA;
      case '.': return CSS_PERIOD;
      case '+': return CSS_PLUS;
      case '-': return CSS_MINUS;
      case '*': return CSS_ASTERISK;
      case '/': return CSS_SLASH;
      case '>': return CSS_GT;
      case '=': return CSS_EQ;
      case '|': return CSS_PIPE;
      case '%': return CSS_PERCENT;
      default: return CSS_BAD_CHARACTER;
    }
  }
}
