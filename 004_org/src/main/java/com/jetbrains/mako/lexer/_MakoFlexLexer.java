/*
 * Turns a Mako template range into a flat token stream, one token per advance() call, with myState
 * driving a hand-written state machine. reset(buf, start, end, state) must come first. Each
 * advance() starts the next token where the previous one ended and hands off to the scanner for
 * the current state, which measures the token, records its end through token() and may switch
 * myState. Code blocks, control lines, substitutions and Python-valued attributes all share
 * python() and string(). The helper fields (tag name, attribute name, quote, brace depth,
 * substitution return state) carry context from one call to the next.
 */
package com.jetbrains.mako.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.python.PyTokenTypes;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * The Mako lexer: template text, "##" comments and doc blocks, tags ("<%name attr="value">", "</%name>"), "% " control
 * lines, "${...}" substitutions and "<% ... %>" code blocks. The Python inside code blocks, substitutions, control lines
 * and the Python-valued attributes (def name, call expr, namespace import and module) comes as Python tokens.
 */
class _MakoFlexLexer implements FlexLexer {
  /** Lexical states. */
  static final int YYINITIAL = 0;
  static final int TAG_NAME = 1;
  static final int TAG_HEADER = 2;
  static final int ATTR_VALUE = 3;
  static final int ATTR_PYTHON = 4;
  /**
   * Set right after a "<%" that is not followed by a letter. It lasts for one token so that the
   * "!" of "<%!" is split off before CODE lexes the block's Python.
   */
  static final int CODE_START = 5;
  static final int CODE = 6;
  static final int SUBSTITUTION = 7;
  static final int CONTROL = 8;
  static final int END_TAG = 9;
  /**
   * Entered after the "<%text>" tag's ">", so the content is taken verbatim up to "</%text".
   */
  static final int RAW_TEXT = 10;

  /**
   * Python keywords by spelling; python() looks up each identifier here, and any word not found
   * becomes IDENTIFIER.
   */
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();

  static {
    // "with", "as", "print" and "exec" stay names here: MakoFlexLexer makes them keywords
    Object[] keywords = {
      "and", PyTokenTypes.AND_KEYWORD, "assert", PyTokenTypes.ASSERT_KEYWORD, "break", PyTokenTypes.BREAK_KEYWORD,
      "class", PyTokenTypes.CLASS_KEYWORD, "continue", PyTokenTypes.CONTINUE_KEYWORD, "def", PyTokenTypes.DEF_KEYWORD,
      "del", PyTokenTypes.DEL_KEYWORD, "elif", PyTokenTypes.ELIF_KEYWORD, "else", PyTokenTypes.ELSE_KEYWORD,
      "except", PyTokenTypes.EXCEPT_KEYWORD, "finally", PyTokenTypes.FINALLY_KEYWORD, "for", PyTokenTypes.FOR_KEYWORD,
      "from", PyTokenTypes.FROM_KEYWORD, "global", PyTokenTypes.GLOBAL_KEYWORD, "if", PyTokenTypes.IF_KEYWORD,
      "import", PyTokenTypes.IMPORT_KEYWORD, "in", PyTokenTypes.IN_KEYWORD, "is", PyTokenTypes.IS_KEYWORD,
      "lambda", PyTokenTypes.LAMBDA_KEYWORD, "not", PyTokenTypes.NOT_KEYWORD, "or", PyTokenTypes.OR_KEYWORD,
      "pass", PyTokenTypes.PASS_KEYWORD, "raise", PyTokenTypes.RAISE_KEYWORD, "return", PyTokenTypes.RETURN_KEYWORD,
      "try", PyTokenTypes.TRY_KEYWORD, "while", PyTokenTypes.WHILE_KEYWORD, "yield", PyTokenTypes.YIELD_KEYWORD};
    // The array alternates word and token type, so the loop steps by two; an odd length would
    // throw on the last pair.
    for (int i = 0; i < keywords.length; i += 2) KEYWORDS.put((String)keywords[i], (IElementType)keywords[i + 1]);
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
   * Starts empty, so an advance() before any reset returns null instead of failing.
   */
  private CharSequence myBuffer = "";
  /**
   * Start and exclusive end of the current token; the next token always starts at myEnd.
   */
  private int myStart;
  private int myEnd;
  /**
   * Exclusive end of the range to lex. Every scan stops before it, while offsets stay absolute in
   * myBuffer.
   */
  private int myBufferEnd;
  private int myState = YYINITIAL;

  /** The state to go back to when a substitution ends (text, or a plain attribute value). */
  private int mySubstitutionReturnState = YYINITIAL;
  /** Open braces inside the current substitution. */
  private int myBraceDepth;
  /** The quote that closes the current attribute value. */
  private char myQuote;
  /**
   * Name of the tag being lexed. It holds "ns:" while a prefixed name is half read, and tagHeader
   * (for "text") and isPythonAttribute read it.
   */
  private String myTagName = "";
  /**
   * Last attribute name seen in the current tag header; the next quote opens that attribute's
   * value.
   */
  private String myAttributeName = "";

  /**
   * The reader is ignored; text arrives only through reset(buf, start, end, state).
   */
  _MakoFlexLexer(Reader in) {
  }

  /** Forgets what the lexer learned of the current tag, attribute and substitution. */
  public void reset() {
    // Buffer, offsets and state are left untouched, so when lexing restarts inside a substitution,
    // its closing "}" leads back to YYINITIAL.
    mySubstitutionReturnState = YYINITIAL;
    myBraceDepth = 0;
    myQuote = 0;
    myTagName = "";
    myAttributeName = "";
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
    // Both offsets are set to start, so the first advance() begins its token there.
    myStart = myEnd = start;
    myBufferEnd = end;
    myState = initialState;
    // Runs after the state is set and clears only the helper fields.
    reset();
  }

  @Override
  public IElementType advance() {
    // Tokens are contiguous: each starts where the last one ended, and token() makes every token
    // at least one character long, so lexing always moves forward.
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    switch (myState) {
      case TAG_NAME: return tagName();
      case TAG_HEADER: return tagHeader();
      case ATTR_VALUE: return attributeValue();
      case ATTR_PYTHON: return attributePython();
      case CODE_START:
        myState = CODE;
        // In "<%!" the "!" becomes a one-character token; any other first character falls through
        // to code() within the same call.
        if (charAt(myStart) == '!') return token(1, MakoTokenTypes.PYTHON_CODE);
        return code();
      case CODE: return code();
      case SUBSTITUTION: return substitution();
      case CONTROL: return control();
      case END_TAG: return endTag();
      case RAW_TEXT: return rawText();
      default: return text();
    }
  }

  private IElementType text() {
    int p = myStart;
    // "##" comments and "%" control lines count only at a line start. Leading blanks before either
    // come back first as their own TEMPLATE_CHARACTERS token.
    if (atLineStart(p)) {
      int q = p;
      while (q < myBufferEnd && (charAt(q) == ' ' || charAt(q) == '\t')) q++;
      if (startsWith(q, "##")) {
        if (q > p) return token(q - p, MakoTokenTypes.TEMPLATE_CHARACTERS);
        return token(lineEnd(p) - p, MakoTokenTypes.COMMENT);
      }
      // "%%" and "%>" at a line start are not control lines.
      if (q < myBufferEnd && charAt(q) == '%' && !startsWith(q, "%%") && !startsWith(q, "%>")) {
        if (q > p) return token(q - p, MakoTokenTypes.TEMPLATE_CHARACTERS);
        // The word after "%" and any blanks picks the token. In "% if x:" the word is "if", so "%
        // if" (4 characters) is CONTROL_STRUCTURE and CONTROL then lexes " x:" as Python. A word
        // starting with "end" leaves the state in YYINITIAL.
        int r = p + 1;
        while (r < myBufferEnd && (charAt(r) == ' ' || charAt(r) == '\t')) r++;
        int wordEnd = r;
        while (wordEnd < myBufferEnd && Character.isLetter(charAt(wordEnd))) wordEnd++;
        String word = myBuffer.subSequence(r, wordEnd).toString();
        if (word.startsWith("end")) return token(wordEnd - p, MakoTokenTypes.CONTROL_STRUCTURE_END);
        myState = CONTROL;
        return token(wordEnd - p, MakoTokenTypes.CONTROL_STRUCTURE);
      }
    }
    // A doc block with no "</%doc>" runs as one comment to the end of the range.
    if (startsWith(p, "<%doc>")) {
      int close = indexOf("</%doc>", p);
      return token((close < 0 ? myBufferEnd : close + "</%doc>".length()) - p, MakoTokenTypes.COMMENT);
    }
    if (startsWith(p, "</%")) {
      myState = END_TAG;
      return token(3, MakoTokenTypes.MAKO_END_TAG_START);
    }
    if (startsWith(p, "<%")) {
      // A letter after "<%" means a named tag such as "<%def"; anything else, or "<%" at the range
      // end, opens a code block.
      if (p + 2 < myBufferEnd && Character.isLetter(charAt(p + 2))) {
        myState = TAG_NAME;
      }
      else {
        myState = CODE_START;
      }
      return token(2, MakoTokenTypes.MAKO_TAG_START);
    }
    if (startsWith(p, "${")) {
      // A substitution in plain text returns to YYINITIAL when it ends.
      startSubstitution(YYINITIAL);
      return token(2, MakoTokenTypes.SUBSTITUTION_START);
    }
    // Plain text is at least one character long. It stops after a newline, so the next call sees a
    // line start, or before a '<' or '$' that may open markup; "ab\ncd" gives "ab\n".
    int q = p + 1;
    while (q < myBufferEnd && charAt(q - 1) != '\n' && charAt(q) != '<' && charAt(q) != '$') q++;
    return token(q - p, MakoTokenTypes.TEMPLATE_CHARACTERS);
  }

  /**
   * Depth starts at zero for every substitution; the return state decides where its "}" leads.
   */
  private void startSubstitution(int returnState) {
    mySubstitutionReturnState = returnState;
    myBraceDepth = 0;
    myState = SUBSTITUTION;
  }

  private IElementType tagName() {
    int p = myStart;
    if (charAt(p) == ':') return token(1, MakoTokenTypes.MAKO_COLON);
    int q = nameEnd(p);
    // No name characters (a blank or '>', for example) hands off to the header scanner within the
    // same call.
    if (q == p) {
      myState = TAG_HEADER;
      return tagHeader();
    }
    String name = myBuffer.subSequence(p, q).toString();
    // Prefixed names are joined across tokens. For "<%ns:foo", "ns" is followed by ':', so
    // myTagName becomes "ns:" and the state stays TAG_NAME. The ':' comes back as its own token,
    // and then "foo" is appended to give "ns:foo" and the header begins.
    myTagName = myTagName.isEmpty() || !myTagName.endsWith(":") ? name : myTagName + name;
    if (q < myBufferEnd && charAt(q) == ':') {
      myTagName = name + ":";
    }
    else {
      myState = TAG_HEADER;
    }
    return token(q - p, MakoTokenTypes.MAKO_TAG_NAME);
  }

  private IElementType tagHeader() {
    int p = myStart;
    char c = charAt(p);
    if (Character.isWhitespace(c)) return token(whitespaceEnd(p) - p, MakoTokenTypes.WHITESPACE);
    if (startsWith(p, "/>")) {
      myState = YYINITIAL;
      return token(2, MakoTokenTypes.EMPTY_TAG_END);
    }
    if (c == '>') {
      // Only the "text" tag switches to raw content; every other '>' returns to template text.
      myState = "text".equals(myTagName) ? RAW_TEXT : YYINITIAL;
      return token(1, MakoTokenTypes.TAG_END);
    }
    if (c == '=') return token(1, MakoTokenTypes.MAKO_EQ);
    if (c == ',') return token(1, MakoTokenTypes.MAKO_COMMA);
    // The opening quote is remembered so the value ends at the same kind of quote; the tag name
    // and the last attribute name decide between Python and plain lexing.
    if (c == '"' || c == '\'') {
      myQuote = c;
      myState = isPythonAttribute() ? ATTR_PYTHON : ATTR_VALUE;
      return token(1, MakoTokenTypes.ATTR_START_DELIM);
    }
    // Attribute names take letters, digits, '_', '-' and ':'; any other character becomes a
    // one-character ERROR and the state is kept.
    int q = p;
    while (q < myBufferEnd && (Character.isLetterOrDigit(charAt(q)) || charAt(q) == '_' || charAt(q) == '-' || charAt(q) == ':')) q++;
    if (q > p) {
      myAttributeName = myBuffer.subSequence(p, q).toString();
      return token(q - p, MakoTokenTypes.ATTR_NAME);
    }
    return token(1, MakoTokenTypes.ERROR);
  }

  /** The attributes whose values are Python: a def's name (its signature), a call's expr, a namespace's import and module. */
  private boolean isPythonAttribute() {
    // && binds tighter than ||, so each line is one tag-and-attribute pair, compared exactly.
    return "def".equals(myTagName) && "name".equals(myAttributeName) ||
           "call".equals(myTagName) && "expr".equals(myAttributeName) ||
           "namespace".equals(myTagName) && ("import".equals(myAttributeName) || "module".equals(myAttributeName));
  }

  private IElementType attributeValue() {
    int p = myStart;
    if (charAt(p) == myQuote) {
      myState = TAG_HEADER;
      return token(1, MakoTokenTypes.ATTR_END_DELIM);
    }
    // An embedded "${" starts a substitution that comes back to this attribute value.
    if (startsWith(p, "${")) {
      startSubstitution(ATTR_VALUE);
      return token(2, MakoTokenTypes.SUBSTITUTION_START);
    }
    // Plain value text runs to the closing quote or the next "${"; without a closing quote it runs
    // to the range end.
    int q = p + 1;
    while (q < myBufferEnd && charAt(q) != myQuote && !startsWith(q, "${")) q++;
    return token(q - p, MakoTokenTypes.ATTR_VALUE);
  }

  private IElementType attributePython() {
    if (charAt(myStart) == myQuote) {
      myState = TAG_HEADER;
      return token(1, MakoTokenTypes.ATTR_END_DELIM);
    }
    // Passing the quote lets Python strings and comments stop at the attribute's closing quote; in
    // name="f(a='x')" the inner single quotes still form a string.
    return python(myQuote);
  }

  private IElementType code() {
    if (startsWith(myStart, "%>")) {
      myState = YYINITIAL;
      return token(2, MakoTokenTypes.MAKO_TAG_END);
    }
    // (char)0 stands for no attribute quote.
    return python((char)0);
  }

  private IElementType substitution() {
    int p = myStart;
    char c = charAt(p);
    // Brace depth keeps nested braces inside. In "${ {'a': 1}['a'] }" the '{' raises the depth to
    // 1, the first '}' lowers it back to 0 as Python, and only the last '}' ends the substitution.
    // Braces inside strings never count, since string() consumes them whole.
    if (myBraceDepth == 0 && c == '}') {
      myState = mySubstitutionReturnState;
      return token(1, MakoTokenTypes.SUBSTITUTION_END);
    }
    if (myBraceDepth == 0 && c == '|') {
      // the filters ("| h, trim") end the expression
      int close = p;
      while (close < myBufferEnd && charAt(close) != '}') close++;
      myState = mySubstitutionReturnState;
      // The filter text and the closing '}' form a single SUBSTITUTION_END token; with no '}', it
      // runs to the range end.
      return token(Math.min(close + 1, myBufferEnd) - p, MakoTokenTypes.SUBSTITUTION_END);
    }
    if (c == '{') myBraceDepth++;
    if (c == '}') myBraceDepth--;
    return python((char)0);
  }

  private IElementType control() {
    char c = charAt(myStart);
    // A line end leaves control mode as template text. A backslash before the newline is taken by
    // python() as a continuation, so the control line goes on.
    if (c == '\n' || c == '\r') {
      myState = YYINITIAL;
      return token(1, MakoTokenTypes.TEMPLATE_CHARACTERS);
    }
    return python((char)0);
  }

  private IElementType endTag() {
    int p = myStart;
    char c = charAt(p);
    if (c == '>') {
      myState = YYINITIAL;
      return token(1, MakoTokenTypes.TAG_END);
    }
    if (c == ':') return token(1, MakoTokenTypes.MAKO_COLON);
    if (Character.isWhitespace(c)) return token(whitespaceEnd(p) - p, MakoTokenTypes.WHITESPACE);
    int q = nameEnd(p);
    if (q > p) return token(q - p, MakoTokenTypes.MAKO_TAG_NAME);
    // Anything unexpected in an end tag becomes a one-character ERROR and returns to template
    // text.
    myState = YYINITIAL;
    return token(1, MakoTokenTypes.ERROR);
  }

  private IElementType rawText() {
    // The state goes back to YYINITIAL first. Content up to "</%text" (or the range end) is one
    // token, and when the close sits right here, text() lexes its "</%".
    int close = indexOf("</%text", myStart);
    myState = YYINITIAL;
    if (close == myStart) return text();
    return token((close < 0 ? myBufferEnd : close) - myStart, MakoTokenTypes.TEMPLATE_CHARACTERS);
  }

  /** One Python token; the quote, where given, is the attribute's and is not lexed as a string. */
  private IElementType python(char quote) {
    // The checks run in this order: blanks, line breaks ("\r\n" as one), backslash-newline
    // continuation, comments, strings, names, numbers, operators, and finally a single
    // BAD_CHARACTER.
    int p = myStart;
    char c = charAt(p);
    if (c == ' ' || c == '\t' || c == '\f') {
      int q = p;
      while (q < myBufferEnd && (charAt(q) == ' ' || charAt(q) == '\t' || charAt(q) == '\f')) q++;
      return token(q - p, PyTokenTypes.SPACE);
    }
    if (c == '\r' && p + 1 < myBufferEnd && charAt(p + 1) == '\n') return token(2, PyTokenTypes.LINE_BREAK);
    if (c == '\n' || c == '\r') return token(1, PyTokenTypes.LINE_BREAK);
    if (c == '\\' && p + 1 < myBufferEnd && charAt(p + 1) == '\n') return token(2, PyTokenTypes.SPACE);
    if (c == '#') {
      // A comment ends at the newline, the attribute quote or "%>", so it never swallows the end
      // of an attribute or code block.
      int q = p;
      while (q < myBufferEnd && charAt(q) != '\n' && charAt(q) != quote && !startsWith(q, "%>")) q++;
      return token(q - p, MakoTokenTypes.COMMENT);
    }
    // Up to two prefix letters are skipped, as in rb'x', and the string token still starts at the
    // prefix. If no quote follows, as in "bar", the letters are lexed as a name.
    int stringStart = p;
    while (stringStart < myBufferEnd && stringStart - p < 2 && "rRuUbBfF".indexOf(charAt(stringStart)) >= 0) stringStart++;
    // A quote equal to the attribute's own quote does not start a string.
    if (stringStart < myBufferEnd && (charAt(stringStart) == '\'' || charAt(stringStart) == '"') && charAt(stringStart) != quote) {
      return string(stringStart, quote);
    }
    // Names follow Java identifier rules and then go through the keyword lookup.
    if (Character.isJavaIdentifierStart(c)) {
      int q = p;
      while (q < myBufferEnd && Character.isJavaIdentifierPart(charAt(q))) q++;
      IElementType keyword = KEYWORDS.get(myBuffer.subSequence(p, q).toString());
      return token(q - p, keyword != null ? keyword : PyTokenTypes.IDENTIFIER);
    }
    // A number starts with a digit, or a '.' before a digit, and takes letters, digits, '_' and
    // '.', so "1.5", "0x1F" and "10j" are one token each. A '.' or an 'e'/'E' marks a float unless
    // the text starts with "0x": "1e5" is FLOAT_LITERAL and "0x1e" is INTEGER_LITERAL.
    if (Character.isDigit(c) || c == '.' && p + 1 < myBufferEnd && Character.isDigit(charAt(p + 1))) {
      int q = p;
      boolean isFloat = false;
      while (q < myBufferEnd && (Character.isLetterOrDigit(charAt(q)) || charAt(q) == '_' || charAt(q) == '.')) {
        if (charAt(q) == '.' || (charAt(q) == 'e' || charAt(q) == 'E') && !startsWith(p, "0x")) isFloat = true;
        q++;
      }
      return token(q - p, isFloat ? PyTokenTypes.FLOAT_LITERAL : PyTokenTypes.INTEGER_LITERAL);
    }
    // The first match wins, which is why longer operators are listed first: "**=" gives EXPEQ, not
    // EXP followed by EQ.
    for (int i = 0; i < OPERATORS.length; i += 2) {
      String operator = (String)OPERATORS[i];
      if (startsWith(p, operator)) return token(operator.length(), (IElementType)OPERATORS[i + 1]);
    }
    return token(1, PyTokenTypes.BAD_CHARACTER);
  }

  private IElementType string(int quoteStart, char attributeQuote) {
    char quote = charAt(quoteStart);
    String triple = String.valueOf(quote).repeat(3);
    // Triple-quoted strings may span lines and end only at the same triple; "'''x'''" is one token
    // of 7 characters.
    boolean isTriple = startsWith(quoteStart, triple);
    int q = quoteStart + (isTriple ? 3 : 1);
    while (q < myBufferEnd) {
      char c = charAt(q);
      // A backslash skips the next character, so \" does not close the string.
      if (c == '\\' && q + 1 < myBufferEnd) {
        q += 2;
        continue;
      }
      if (isTriple ? startsWith(q, triple) : c == quote) {
        q += isTriple ? 3 : 1;
        break;
      }
      // An unclosed single-quoted string stops before a newline or the attribute quote, leaving
      // that character for the next token.
      if (!isTriple && (c == '\n' || c == attributeQuote)) break;
      q++;
    }
    // The length is counted from myStart, so any prefix letters belong to the token.
    return token(Math.min(q, myBufferEnd) - myStart, isTriple ? PyTokenTypes.TRIPLE_QUOTED_STRING : PyTokenTypes.SINGLE_QUOTED_STRING);
  }

  private IElementType token(int length, IElementType type) {
    // Every token is at least one character and never runs past the range end; returning the type
    // lets scanners write return token(...).
    myEnd = Math.min(myStart + Math.max(length, 1), myBufferEnd);
    return type;
  }

  private char charAt(int offset) {
    return myBuffer.charAt(offset);
  }

  private boolean startsWith(int offset, String prefix) {
    // A prefix that would run past the range end never matches.
    if (offset + prefix.length() > myBufferEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(offset + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Scans forward from the offset and returns -1 when the text is absent.
   */
  private int indexOf(String what, int from) {
    for (int i = from; i + what.length() <= myBufferEnd; i++) {
      if (startsWith(i, what)) return i;
    }
    return -1;
  }

  private boolean atLineStart(int offset) {
    // A lone '\r' does not start a line here.
    return offset == 0 || charAt(offset - 1) == '\n';
  }

  /**
   * Stops before the '\n', so a "##" comment leaves the newline to the next text token.
   */
  private int lineEnd(int offset) {
    int q = offset;
    while (q < myBufferEnd && charAt(q) != '\n') q++;
    return q;
  }

  /**
   * ':' is not a name character here, so "ns:foo" splits at the colon for the MAKO_COLON token.
   */
  private int nameEnd(int offset) {
    int q = offset;
    while (q < myBufferEnd && (Character.isLetterOrDigit(charAt(q)) || charAt(q) == '_' || charAt(q) == '.')) q++;
    return q;
  }

  private int whitespaceEnd(int offset) {
    int q = offset;
    while (q < myBufferEnd && Character.isWhitespace(charAt(q))) q++;
    return q;
  }
}
