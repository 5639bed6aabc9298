/*
 * Hand-written lexer behind the FlexLexer interface for web2py templates. advance dispatches on
 * state. In YYINITIAL, text() returns either the template text up to the next "{{" or the "{{"
 * itself. Inside a tag, tag() returns Python tokens until a "}}" at brace depth zero switches
 * back. Only the position, the state and the brace depth carry over between calls, and each token
 * starts where the last one ended.
 */
package com.jetbrains.web2py.templates.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The web2py template lexer: template text, "{{" and "}}", and the Python between them as Python tokens. The first
 * word of a tag may be one of web2py's own: block, super, include, extend, end.
 */
class _Web2PyFlexLexer implements FlexLexer {
  /** Lexical states. */
  static final int YYINITIAL = 0;
  /** Inside a tag, before its first word. */
  static final int TAG_START = 1;
  /** Inside a tag, after its first word. */
  static final int TAG = 2;

  /**
   * Python keywords, filled once in the static block below.
   */
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  /**
   * web2py's own keywords, matched only as the first word of a tag.
   */
  private static final Map<String, IElementType> WEB2PY_KEYWORDS = new HashMap<>();

  static {
    // A flat array of word and token-type pairs; the loop steps by two, so each word sits at an
    // even index with its type right after it.
    Object[] keywords = {
      "and", PyTokenTypes.AND_KEYWORD, "as", PyTokenTypes.AS_KEYWORD, "assert", PyTokenTypes.ASSERT_KEYWORD,
      "break", PyTokenTypes.BREAK_KEYWORD, "class", PyTokenTypes.CLASS_KEYWORD, "continue", PyTokenTypes.CONTINUE_KEYWORD,
      "def", PyTokenTypes.DEF_KEYWORD, "del", PyTokenTypes.DEL_KEYWORD, "elif", PyTokenTypes.ELIF_KEYWORD,
      "else", PyTokenTypes.ELSE_KEYWORD, "except", PyTokenTypes.EXCEPT_KEYWORD, "finally", PyTokenTypes.FINALLY_KEYWORD,
      "for", PyTokenTypes.FOR_KEYWORD, "from", PyTokenTypes.FROM_KEYWORD, "global", PyTokenTypes.GLOBAL_KEYWORD,
      "if", PyTokenTypes.IF_KEYWORD, "import", PyTokenTypes.IMPORT_KEYWORD, "in", PyTokenTypes.IN_KEYWORD,
      "is", PyTokenTypes.IS_KEYWORD, "lambda", PyTokenTypes.LAMBDA_KEYWORD, "not", PyTokenTypes.NOT_KEYWORD,
      "or", PyTokenTypes.OR_KEYWORD, "pass", PyTokenTypes.PASS_KEYWORD, "raise", PyTokenTypes.RAISE_KEYWORD,
      "return", PyTokenTypes.RETURN_KEYWORD, "try", PyTokenTypes.TRY_KEYWORD, "while", PyTokenTypes.WHILE_KEYWORD,
      "with", PyTokenTypes.WITH_KEYWORD, "yield", PyTokenTypes.YIELD_KEYWORD};
    for (int i = 0; i < keywords.length; i += 2) KEYWORDS.put((String)keywords[i], (IElementType)keywords[i + 1]);
    WEB2PY_KEYWORDS.put("block", Web2PyTokenTypes.WEB2PY_BLOCK);
    WEB2PY_KEYWORDS.put("super", Web2PyTokenTypes.WEB2PY_SUPER);
    WEB2PY_KEYWORDS.put("include", Web2PyTokenTypes.WEB2PY_INCLUDE);
    WEB2PY_KEYWORDS.put("extend", Web2PyTokenTypes.WEB2PY_EXTEND);
    WEB2PY_KEYWORDS.put("end", Web2PyTokenTypes.WEB2PY_END);
  }

  /** Python operators, longest first. */
  private static final Object[] OPERATORS = {
    "**=", PyTokenTypes.EXPEQ, "//=", PyTokenTypes.FLOORDIVEQ, ">>=", PyTokenTypes.GTGTEQ, "<<=", PyTokenTypes.LTLTEQ,
    "**", PyTokenTypes.EXP, "//", PyTokenTypes.FLOORDIV, "<<", PyTokenTypes.LTLT, ">>", PyTokenTypes.GTGT, "<=", PyTokenTypes.LE,
    ">=", PyTokenTypes.GE, "==", PyTokenTypes.EQEQ, "!=", PyTokenTypes.NE, "<>", PyTokenTypes.NE_OLD, "+=", PyTokenTypes.PLUSEQ,
    "-=", PyTokenTypes.MINUSEQ, "*=", PyTokenTypes.MULTEQ, "/=", PyTokenTypes.DIVEQ, "%=", PyTokenTypes.PERCEQ, "&=", PyTokenTypes.ANDEQ,
    "|=", PyTokenTypes.OREQ, "^=", PyTokenTypes.XOREQ, "->", PyTokenTypes.RARROW, ":=", PyTokenTypes.COLONEQ,
    "+", PyTokenTypes.PLUS, "-", PyTokenTypes.MINUS, "*", PyTokenTypes.MULT, "/", PyTokenTypes.DIV, "%", PyTokenTypes.PERC,
    "&", PyTokenTypes.AND, "|", PyTokenTypes.OR, "^", PyTokenTypes.XOR, "~", PyTokenTypes.TILDE, "<", PyTokenTypes.LT,
    ">", PyTokenTypes.GT, "(", PyTokenTypes.LPAR, ")", PyTokenTypes.RPAR, "[", PyTokenTypes.LBRACKET, "]", PyTokenTypes.RBRACKET,
    "{", PyTokenTypes.LBRACE, "}", PyTokenTypes.RBRACE, ",", PyTokenTypes.COMMA, ":", PyTokenTypes.COLON, ".", PyTokenTypes.DOT,
    ";", PyTokenTypes.SEMICOLON, "=", PyTokenTypes.EQ, "@", PyTokenTypes.AT, "`", PyTokenTypes.TICK};

  /**
   * Empty until reset; with myBufferEnd at zero, advance returns null before any reset.
   */
  private CharSequence myBuffer = "";
  /**
   * myStart to myEnd is the current token; the next token begins at myEnd.
   */
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState = YYINITIAL;
  /** Open braces of the Python in the current tag: a "}}" closes the tag only where none is open. */
  private int myBraceDepth;

  /**
   * The reader is not used; the text arrives only through reset.
   */
  _Web2PyFlexLexer(Reader in) {
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myStart;
  }

  @Override
  public int getTokenEnd() {
    return myEnd;
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myBuffer = buf;
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
    // The brace count starts from zero on every reset, even if the restart point is inside a dict
    // literal.
    myBraceDepth = 0;
  }

  @Override
  public IElementType advance() {
    // Starting at the previous end keeps tokens contiguous, with no gaps over the range.
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    if (myState == YYINITIAL) return text();
    // TAG_START and TAG both go to tag(); the difference matters only for the first word.
    return tag();
  }

  private IElementType text() {
    // For "ab{{x}}" from offset 0, the first call returns TEMPLATE_CHARACTERS for "ab" (end 2).
    // The next call sees "{{", returns the two-character tag start and enters TAG_START.
    if (startsWith(myStart, "{{")) {
      myState = TAG_START;
      // Depth restarts at each tag, so an unbalanced brace in one tag does not carry over to the
      // next.
      myBraceDepth = 0;
      return token(2, Web2PyTokenTypes.WEB2PY_TAG_START);
    }
    int q = indexOf("{{", myStart);
    // With no further "{{", the rest of the range is one text token, including any stray "}}".
    myEnd = q < 0 ? myBufferEnd : q;
    return Web2PyTokenTypes.TEMPLATE_CHARACTERS;
  }

  private IElementType tag() {
    int p = myStart;
    char c = charAt(p);
    // The close is checked first, but only at depth zero. In "{{x={1:{}}}}", the first two "}"
    // take the depth from 2 to 0, and only the last two end the tag.
    if (myBraceDepth == 0 && startsWith(p, "}}")) {
      myState = YYINITIAL;
      return token(2, Web2PyTokenTypes.WEB2PY_TAG_END);
    }
    if (c == ' ' || c == '\f') {
      int q = p;
      while (q < myBufferEnd && (charAt(q) == ' ' || charAt(q) == '\f')) q++;
      return token(q - p, PyTokenTypes.SPACE);
    }
    if (c == '\t') {
      int q = p;
      while (q < myBufferEnd && charAt(q) == '\t') q++;
      return token(q - p, PyTokenTypes.TAB);
    }
    // A CRLF pair is one two-character line break; a lone CR or LF is one character.
    if (c == '\r' && p + 1 < myBufferEnd && charAt(p + 1) == '\n') return token(2, PyTokenTypes.LINE_BREAK);
    if (c == '\n' || c == '\r') return token(1, PyTokenTypes.LINE_BREAK);
    // A backslash right before LF is a line continuation and lexes as whitespace.
    if (c == '\\' && p + 1 < myBufferEnd && charAt(p + 1) == '\n') return token(2, PyTokenTypes.SPACE);
    if (c == '#') {
      int q = p;
      while (q < myBufferEnd && charAt(q) != '\n' && charAt(q) != '\r' && !startsWith(q, "}}")) q++;
      return token(q - p, PyTokenTypes.END_OF_LINE_COMMENT);
    }
    // Whitespace, line breaks and comments return above without touching the state, so a keyword
    // after leading spaces still counts as the first word; any other token ends TAG_START.
    boolean first = myState == TAG_START;
    myState = TAG;
    int stringStart = p;
    while (stringStart < myBufferEnd && stringStart - p < 2 && "rRuUbBfF".indexOf(charAt(stringStart)) >= 0) stringStart++;
    if (stringStart < myBufferEnd && (charAt(stringStart) == '\'' || charAt(stringStart) == '"')) {
      return string(stringStart);
    }
    if (Character.isJavaIdentifierStart(c)) {
      int q = p;
      while (q < myBufferEnd && Character.isJavaIdentifierPart(charAt(q))) q++;
      String word = myBuffer.subSequence(p, q).toString();
      // web2py keywords win only as the first word: "{{block content}}" gives WEB2PY_BLOCK, while
      // in "{{x = block}}" the word is an identifier. Other words fall back to Python keywords,
      // then to IDENTIFIER.
      IElementType keyword = first ? WEB2PY_KEYWORDS.get(word) : null;
      if (keyword == null) keyword = KEYWORDS.get(word);
      return token(q - p, keyword != null ? keyword : PyTokenTypes.IDENTIFIER);
    }
    // A number starts with a digit, or with a dot followed by a digit, as in ".5".
    if (Character.isDigit(c) || c == '.' && p + 1 < myBufferEnd && Character.isDigit(charAt(p + 1))) {
      int q = p;
      boolean isFloat = false;
      while (q < myBufferEnd && (Character.isLetterOrDigit(charAt(q)) || charAt(q) == '_' || charAt(q) == '.')) {
        // Letters, digits, "_" and "." all extend the number. A dot anywhere makes it a float, and
        // so does e or E unless the token starts with lowercase "0x": "1e5" and "1.0" are floats,
        // "0x1e" and "10" are integers.
        if (charAt(q) == '.' || (charAt(q) == 'e' || charAt(q) == 'E') && !startsWith(p, "0x")) isFloat = true;
        q++;
      }
      return token(q - p, isFloat ? PyTokenTypes.FLOAT_LITERAL : PyTokenTypes.INTEGER_LITERAL);
    }
    // Longer operators come first in OPERATORS and the first match wins, so "**=" is taken before
    // "**" or "*".
    for (int i = 0; i < OPERATORS.length; i += 2) {
      String operator = (String)OPERATORS[i];
      if (startsWith(p, operator)) {
        IElementType type = (IElementType)OPERATORS[i + 1];
        // Only braces change the depth, which never drops below zero; parentheses and brackets are
        // not counted.
        if (type == PyTokenTypes.LBRACE) myBraceDepth++;
        else if (type == PyTokenTypes.RBRACE && myBraceDepth > 0) myBraceDepth--;
        return token(operator.length(), type);
      }
    }
    // Any other character, such as "?", becomes a one-character bad token.
    return token(1, PyTokenTypes.BAD_CHARACTER);
  }

  /**
   * Scans from the opening quote. A backslash skips the next character. A triple-quoted string
   * ends only at the same three quotes. A single-quoted one ends at its quote or, when unclosed,
   * just before a line break, which is left for the next token. Reaching the end of the range ends
   * the token there.
   */
  private IElementType string(int quoteStart) {
    char quote = charAt(quoteStart);
    String triple = String.valueOf(quote).repeat(3);
    boolean isTriple = startsWith(quoteStart, triple);
    int q = quoteStart + (isTriple ? 3 : 1);
    while (q < myBufferEnd) {
      char c = charAt(q);
      if (c == '\\' && q + 1 < myBufferEnd) {
        q += 2;
        continue;
      }
      if (isTriple ? startsWith(q, triple) : c == quote) {
        q += isTriple ? 3 : 1;
        break;
      }
      if (!isTriple && (c == '\n' || c == '\r')) break;
      q++;
    }
    myEnd = Math.min(q, myBufferEnd);
    return isTriple ? PyTokenTypes.TRIPLE_QUOTED_STRING : PyTokenTypes.SINGLE_QUOTED_STRING;
  }

  private IElementType token(int length, IElementType type) {
    // Sets only the end; advance already fixed the start.
    myEnd = myStart + length;
    return type;
  }

  private char charAt(int offset) {
    return myBuffer.charAt(offset);
  }

  private boolean startsWith(int offset, String prefix) {
    // A prefix that would run past myBufferEnd never matches, so lookahead stays within the range,
    // not the whole buffer.
    if (offset + prefix.length() > myBufferEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(offset + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  private int indexOf(String what, int from) {
    // Linear scan; returns -1 when no match fits wholly inside the range.
    for (int i = from; i + what.length() <= myBufferEnd; i++) {
      if (startsWith(i, what)) return i;
    }
    return -1;
  }
}
