// Stand-in for the IDE host (the Python plug-in): Python's indentation over a flex lexer's tokens: an (empty) statement
// break before the line break that ends a line of code, (empty) indents and dedents before the first token of a line
// whose indentation differs from the open blocks'. Line breaks inside brackets change nothing.
package com.jetbrains.python.lexer;

import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.FlexLexer;
import com.intellij.lexer.MergingLexerAdapter;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;

import java.util.ArrayList;
import java.util.List;

public class PythonIndentingProcessor extends MergingLexerAdapter {
  private static final TokenSet WHITESPACE = TokenSet.create(PyTokenTypes.SPACE, PyTokenTypes.TAB, PyTokenTypes.FORMFEED,
                                                             PyTokenTypes.LINE_BREAK, PyTokenTypes.END_OF_LINE_COMMENT);

  protected final List<Integer> myIndentStack = new ArrayList<>();
  protected int myLastNewLineIndent = -1;
  protected int myBraceLevel;
  /** Tokens made here, standing (empty) before the current token of the flex lexer. */
  private final List<IElementType> myPending = new ArrayList<>();
  private boolean myLineHasCode;
  private boolean myAfterLineBreak;

  public PythonIndentingProcessor(FlexLexer lexer, TokenSet tokens) {
    super(new FlexAdapter(lexer), tokens);
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    checkStartState(startOffset, initialState);
    super.start(buffer, startOffset, endOffset, initialState);
    myIndentStack.clear();
    myIndentStack.add(0);
    myLastNewLineIndent = -1;
    myBraceLevel = 0;
    myPending.clear();
    myLineHasCode = false;
    myAfterLineBreak = false;
    processBase();
  }

  /**
   * Empty here, so any start offset and state is accepted, while the plug-in's lexer throws unless
   * lexing starts at offset 0 in state 0, as it cannot lex incrementally.
   */
  protected void checkStartState(int startOffset, int initialState) {
  }

  @Override
  public IElementType getTokenType() {
    return myPending.isEmpty() ? super.getTokenType() : myPending.get(0);
  }

  @Override
  public int getTokenStart() {
    return super.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myPending.isEmpty() ? super.getTokenEnd() : super.getTokenStart();
  }

  protected IElementType getBaseTokenType() {
    return super.getTokenType();
  }

  protected void advanceBase() {
    super.advance();
  }

  @Override
  public void advance() {
    if (!myPending.isEmpty()) {
      myPending.remove(0);
      return;
    }
    IElementType previous = getBaseTokenType();
    if (previous == PyTokenTypes.LPAR || previous == PyTokenTypes.LBRACKET || previous == PyTokenTypes.LBRACE) myBraceLevel++;
    else if ((previous == PyTokenTypes.RPAR || previous == PyTokenTypes.RBRACKET || previous == PyTokenTypes.RBRACE) && myBraceLevel > 0) myBraceLevel--;
    if (previous == PyTokenTypes.LINE_BREAK && myBraceLevel == 0) myAfterLineBreak = true;
    else if (previous != null && !WHITESPACE.contains(previous)) myLineHasCode = true;
    advanceBase();
    processBase();
  }

  private void processBase() {
    IElementType type = getBaseTokenType();
    if (type == null) {
      if (myLineHasCode) myPending.add(PyTokenTypes.STATEMENT_BREAK);
      myLineHasCode = false;
      while (myIndentStack.size() > 1) {
        myIndentStack.remove(myIndentStack.size() - 1);
        myPending.add(PyTokenTypes.DEDENT);
      }
    }
    else if (type == PyTokenTypes.LINE_BREAK && myBraceLevel == 0) {
      if (myLineHasCode) myPending.add(PyTokenTypes.STATEMENT_BREAK);
      myLineHasCode = false;
    }
    else if (myAfterLineBreak && !WHITESPACE.contains(type)) {
      myAfterLineBreak = false;
      int indent = getNextLineIndent();
      myLastNewLineIndent = indent;
      int top = myIndentStack.get(myIndentStack.size() - 1);
      if (indent > top) {
        myIndentStack.add(indent);
        myPending.add(PyTokenTypes.INDENT);
      }
      else {
        while (myIndentStack.size() > 1 && indent < myIndentStack.get(myIndentStack.size() - 1)) {
          myIndentStack.remove(myIndentStack.size() - 1);
          myPending.add(PyTokenTypes.DEDENT);
        }
        if (indent > myIndentStack.get(myIndentStack.size() - 1)) myPending.add(PyTokenTypes.INCONSISTENT_DEDENT);
      }
    }
  }

  /** The indentation (column) of the first token that is no space and no line break, from the current token on. */
  protected int getNextLineIndent() {
    CharSequence buffer = getBufferSequence();
    int end = getBufferEnd();
    int p = super.getTokenStart();
    while (p < end && " \t\f\r\n".indexOf(buffer.charAt(p)) >= 0) p++;
    int lineStart = p;
    while (lineStart > 0 && buffer.charAt(lineStart - 1) != '\n' && buffer.charAt(lineStart - 1) != '\r') lineStart--;
    int indent = 0;
    for (int k = lineStart; k < p; k++) {
      indent = buffer.charAt(k) == '\t' ? (indent / 8 + 1) * 8 : indent + 1;
    }
    return indent;
  }
}
