package org.jetbrains.plugins.sass.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.sass.psi.SASSTokenTypes;

import java.io.Reader;

/**
 * Splits indented SASS text into the SASSTokenTypes tokens, written by hand in the shape of a JFlex lexer. A line
 * starts with its indent; then comes a comment (// silent, /* loud), a constant (!name or $name), a mixin (=name) or
 * its use (+name), a directive (@name), an attribute (:name or name:) with its value, or else a rule (a selector,
 * to the end of the line; a rule ending with a comma stretches over the next line). A line ends with its EOL.
 * States: {@link #LINE_START}, {@link #VALUE} (after an attribute or a constant), {@link #STRETCHED} (after a rule
 * ending with a comma).
 */
public class _SASSLexer implements FlexLexer, SASSTokenTypes {
  public static final int LINE_START = 0;
  public static final int VALUE = 1;
  public static final int STRETCHED = 2;
  public static final int IN_LINE = 3;

  private CharSequence myBuffer;
  private int myStart;
  private int myEnd;
  private int myBufferEnd;
  private int myState;

  public _SASSLexer(Reader reader) {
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

  private char charAt(int offset) {
    return offset < myBufferEnd ? myBuffer.charAt(offset) : '\n';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '-' || c == '_';
  }

  private int nameEnd(int offset) {
    while (offset < myBufferEnd && isNameChar(charAt(offset))) offset++;
    return offset;
  }

  /** The end of the line's content, before trailing blanks and a comment. */
  private int contentEnd(int offset) {
    int end = offset;
    while (end < myBufferEnd && charAt(end) != '\n' && !(charAt(end) == '/' && (charAt(end + 1) == '/' || charAt(end + 1) == '*'))) end++;
    while (end > offset && (charAt(end - 1) == ' ' || charAt(end - 1) == '\t')) end--;
    return end;
  }

  public IElementType advance() {
    myStart = myEnd;
    if (myStart >= myBufferEnd) return null;
    char c = charAt(myStart);
    myEnd = myStart + 1;
    if (c == '\n') {
      if (myState != STRETCHED) myState = LINE_START;
      return EOL;
    }
    if (c == ' ' || c == '\t' || c == '\r') {
      while (myEnd < myBufferEnd && (charAt(myEnd) == ' ' || charAt(myEnd) == '\t' || charAt(myEnd) == '\r')) myEnd++;
      if (myState == LINE_START || myState == STRETCHED) return INDENT;
      return WHITE_SPACE;
    }
    if (c == '/' && (charAt(myStart + 1) == '/' || charAt(myStart + 1) == '*')) {
      while (myEnd < myBufferEnd && charAt(myEnd) != '\n') myEnd++;
      return charAt(myStart + 1) == '/' ? SILENT_COMMENT : LOUD_COMMENT;
    }
    int state = myState;
    if (state == LINE_START || state == STRETCHED) {
      myState = IN_LINE;
      if ((c == '!' || c == '$') && isNameChar(charAt(myStart + 1))) {
        myEnd = nameEnd(myStart + 1);
        myState = VALUE;
        return CONSTANT;
      }
      if (c == '=' && isNameChar(charAt(myStart + 1))) {
        myEnd = nameEnd(myStart + 1);
        return MIXIN;
      }
      if (c == '+' && isNameChar(charAt(myStart + 1))) {
        myEnd = nameEnd(myStart + 1);
        return INCLUDE_MIXIN;
      }
      if (c == '@' && isNameChar(charAt(myStart + 1))) {
        myEnd = nameEnd(myStart + 1);
        myState = VALUE;
        return DIRECTIVE;
      }
      if (c == ':' && isNameChar(charAt(myStart + 1))) {
        myEnd = nameEnd(myStart + 1);
        myState = VALUE;
        return LEFT_ATTRIBUTE;
      }
      int name = nameEnd(myStart);
      if (name > myStart && charAt(name) == ':' && (charAt(name + 1) == ' ' || charAt(name + 1) == '\t' || charAt(name + 1) == '\n')) {
        myEnd = name;
        myState = VALUE;
        return RIGHT_ATTRIBUTE;
      }
      myEnd = Math.max(contentEnd(myStart), myStart + 1);
      boolean stretches = charAt(myEnd - 1) == ',';
      myState = stretches ? STRETCHED : IN_LINE;
      return state == STRETCHED ? STRETCHED_RULE : RULE;
    }
    if (c == '"' || c == '\'') {
      while (myEnd < myBufferEnd && charAt(myEnd) != c && charAt(myEnd) != '\n') myEnd++;
      if (charAt(myEnd) == c) myEnd++;
      myEnd = Math.min(myEnd, myBufferEnd);
      return STRING;
    }
    if (c == '#' && isNameChar(charAt(myStart + 1))) {
      myEnd = nameEnd(myStart + 1);
      return HEX;
    }
    if ((c == '!' || c == '$') && isNameChar(charAt(myStart + 1))) {
      myEnd = nameEnd(myStart + 1);
      return CONSTANT;
    }
    if (Character.isDigit(c) || c == '.' && Character.isDigit(charAt(myStart + 1))) {
      while (Character.isDigit(charAt(myEnd)) || charAt(myEnd) == '.') myEnd++;
      while (Character.isLetter(charAt(myEnd)) || charAt(myEnd) == '%') myEnd++;
      return NUMBER;
    }
    if (Character.isLetter(c) || c == '-' && Character.isLetter(charAt(myStart + 1)) || c == '_') {
      myEnd = nameEnd(myStart + 1);
      return IDENTIFIER;
    }
    if (c == '\\' && myEnd < myBufferEnd) {
      myEnd++;
      return ESCAPE;
    }
    switch (c) {
      case ':': return COLON;
      case ';': return SEMICOLON;
      case ',': return COMMA;
      case '&': return AMPERSAND;
      case '+': case '-': case '*': case '/': case '=': return OPERATION;
      default: return CHARACTER;
    }
  }
}
