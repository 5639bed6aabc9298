/*
 * Hand-written state machine: advance lexes the next token in the state left by the previous one,
 * and each scanning method ends by calling token with the new token's type, end and following
 * state. Text leads to TAG at a start tag, a tag leads to attribute names and quoted values, and
 * both lead to substitutions, which return to whichever of the two they came from. Example: '<p
 * tal:x="a.b">' gives '<p', ' ', 'tal:x', '=', '"', 'a', '.', 'b', '"', '>'.
 */
package com.jetbrains.pyramid.templates.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

/**
 * The Chameleon template lexer. Markup is template characters; inside a start tag a tal:, metal: or i18n: attribute
 * is the template's own (its name, "=", the quotes and the expression between them); "${ ... }" is a substitution
 * anywhere; "<?python ... ?>" is a code block.
 */
public class ChameleonLexer extends LexerBase implements ChameleonTokenTypes {
  /**
   * Lexer states; a token's state is the one it was lexed in and is what getState reports.
   */
  static final int TEXT = 0;
  static final int TAG = 1;
  /**
   * The two substitution states lex alike and differ only in the state that follows '}'.
   */
  static final int SUBSTITUTION_IN_TEXT = 2;
  static final int SUBSTITUTION_IN_TAG = 3;
  static final int AFTER_ATTR_NAME = 4;
  static final int ATTR_VALUE_DOUBLE = 5;
  static final int ATTR_VALUE_SINGLE = 6;
  static final int PYTHON = 7;

  private static final String[] NAMESPACES = {"tal:", "metal:", "i18n:"};

  /**
   * Empty before the first start call, so getBufferSequence does not return null then.
   */
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myState;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;
  /**
   * State for the next token, set by token; advance copies it into myState.
   */
  private int myNextState;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    // Lexing resumes in initialState, and advance moves myTokenEnd into myTokenStart, so the first
    // token is lexed here.
    myNextState = initialState;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    myTokenStart = myTokenEnd;
    myState = myNextState;
    // At or past the range end there is no token; the type becomes null.
    if (myTokenStart >= myEnd) {
      myTokenType = null;
      return;
    }
    switch (myState) {
      case TEXT -> text();
      case TAG -> tag();
      case SUBSTITUTION_IN_TEXT, SUBSTITUTION_IN_TAG -> expression('}');
      case AFTER_ATTR_NAME -> afterAttributeName();
      case ATTR_VALUE_DOUBLE -> expression('"');
      case ATTR_VALUE_SINGLE -> expression('\'');
      default -> python();
    }
  }

  private void text() {
    if (startsWith(myTokenStart, "${")) {
      token(SUBSTITUTION_EXPR, myTokenStart + 2, SUBSTITUTION_IN_TEXT);
      return;
    }
    if (startsWith(myTokenStart, "<?python")) {
      token(PYTHON_START, myTokenStart + 8, PYTHON);
      return;
    }
    int i = myTokenStart;
    // Text runs up to the next '${' or '<?python', which then begin their own tokens.
    while (i < myEnd && !startsWith(i, "${") && !startsWith(i, "<?python")) {
      // A '<' followed by a letter opens a start tag; '</p>' or '< ' stay plain text.
      if (myBuffer.charAt(i) == '<' && i + 1 < myEnd && Character.isLetter(myBuffer.charAt(i + 1))) {
        // a start tag: its name is markup, what follows it is read as the tag's attributes
        i++;
        while (i < myEnd && !Character.isWhitespace(myBuffer.charAt(i)) && myBuffer.charAt(i) != '>' && myBuffer.charAt(i) != '/') i++;
        // '<br/>' yields '<br' here; the '/' is left to the tag state.
        token(TEMPLATE_CHARACTERS, i, TAG);
        return;
      }
      i++;
    }
    token(TEMPLATE_CHARACTERS, i, TEXT);
  }

  private void tag() {
    if (startsWith(myTokenStart, "${")) {
      token(SUBSTITUTION_EXPR, myTokenStart + 2, SUBSTITUTION_IN_TAG);
      return;
    }
    // An attribute name with one of the three namespaces becomes ATTR_NAME; other attributes are
    // plain template characters.
    int name = namespacedName(myTokenStart);
    if (name > myTokenStart) {
      token(ATTR_NAME, name, AFTER_ATTR_NAME);
      return;
    }
    int i = myTokenStart;
    while (i < myEnd) {
      char c = myBuffer.charAt(i);
      // '>' ends the tag and is included in this token.
      if (c == '>') {
        token(TEMPLATE_CHARACTERS, i + 1, TEXT);
        return;
      }
      if (startsWith(i, "${")) break;
      // Whitespace stops the run when a namespaced name follows, so ' tal:x' yields ' ' and then
      // the name as its own token.
      if (Character.isWhitespace(c) && namespacedName(i + 1) > i + 1) {
        i++;
        break;
      }
      i++;
    }
    token(TEMPLATE_CHARACTERS, i, TAG);
  }

  private void afterAttributeName() {
    char c = myBuffer.charAt(myTokenStart);
    // After the name, '=' keeps the state so a quote can follow.
    if (c == '=') token(ATTR_EQ, myTokenStart + 1, AFTER_ATTR_NAME);
    else if (c == '"') token(ATTR_START_DELIM, myTokenStart + 1, ATTR_VALUE_DOUBLE);
    else if (c == '\'') token(ATTR_START_DELIM, myTokenStart + 1, ATTR_VALUE_SINGLE);
    else {
      myNextState = TAG;
      tag();
    }
  }

  /** A token of an expression that ends at the given character (the end of a substitution or the attribute's quote). */
  private void expression(char end) {
    int i = myTokenStart;
    char c = myBuffer.charAt(i);
    // The closing character ends the expression: '}' returns to TEXT or TAG by where the
    // substitution began, a quote returns to TAG.
    if (c == end) {
      if (end == '}') token(SUBSTITUTION_END, i + 1, myState == SUBSTITUTION_IN_TAG ? TAG : TEXT);
      else token(ATTR_END_DELIM, i + 1, TAG);
    }
    else if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i)) && myBuffer.charAt(i) != end) i++;
      // Expression tokens keep the current state, so the expression goes on until its end
      // character.
      token(TokenType.WHITE_SPACE, i, myState);
    }
    else if (Character.isJavaIdentifierStart(c)) {
      while (i < myEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
      // Identifiers follow Java's rules, so '_' and '$' may start one.
      token(PyTokenTypes.IDENTIFIER, i, myState);
    }
    else if (Character.isDigit(c)) {
      while (i < myEnd && Character.isDigit(myBuffer.charAt(i))) i++;
      // Digits only: '1.5' lexes as INTEGER_LITERAL, DOT, INTEGER_LITERAL.
      token(PyTokenTypes.INTEGER_LITERAL, i, myState);
    }
    else if ((c == '"' || c == '\'')) {
      // A string stops at its own quote or at the expression's end character; the closing quote is
      // included only when found, so an unclosed string leaves the end character for the next
      // token.
      i++;
      while (i < myEnd && myBuffer.charAt(i) != c && myBuffer.charAt(i) != end) i++;
      token(PyTokenTypes.SINGLE_QUOTED_STRING, i < myEnd && myBuffer.charAt(i) == c ? i + 1 : i, myState);
    }
    else if (c == '.') token(PyTokenTypes.DOT, i + 1, myState);
    else if (c == ':') token(PyTokenTypes.COLON, i + 1, myState);
    else if (c == ';') token(PyTokenTypes.SEMICOLON, i + 1, myState);
    else token(EXPR_CHARACTER, i + 1, myState);
  }

  private void python() {
    int i = myTokenStart;
    // Code runs up to '?>' or the range end as one PYTHON_CODE token; '${' inside it is not looked
    // for.
    if (startsWith(i, "?>")) {
      token(PYTHON_END, i + 2, TEXT);
      return;
    }
    while (i < myEnd && !startsWith(i, "?>")) i++;
    token(PYTHON_CODE, i, PYTHON);
  }

  /** The end of a tal:, metal: or i18n: attribute name starting there, or the offset itself when none starts there. */
  private int namespacedName(int offset) {
    // Name characters after the prefix are letters, digits, '-' and '_': for 'tal:on-error=' the
    // end is at '='.
    for (String namespace : NAMESPACES) {
      if (startsWith(offset, namespace)) {
        int i = offset + namespace.length();
        while (i < myEnd && (Character.isLetterOrDigit(myBuffer.charAt(i)) || myBuffer.charAt(i) == '-' || myBuffer.charAt(i) == '_')) i++;
        return i;
      }
    }
    return offset;
  }

  private boolean startsWith(int offset, String text) {
    // Matches that would run past the range end are false, which keeps every charAt within the
    // range.
    if (offset + text.length() > myEnd) return false;
    for (int i = 0; i < text.length(); i++) {
      if (myBuffer.charAt(offset + i) != text.charAt(i)) return false;
    }
    return true;
  }

  /**
   * Type and end take effect at once; nextState only on the following advance.
   */
  private void token(IElementType type, int end, int nextState) {
    myTokenType = type;
    myTokenEnd = end;
    myNextState = nextState;
  }
}
