// Stand-in for the IDE host: joins runs of tokens of one type (of the given set) into one token.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class MergingLexerAdapter extends DelegateLexer {
  private final TokenSet myTokensToMerge;
  private IElementType myTokenType;
  private int myState;
  private int myTokenStart;

  public MergingLexerAdapter(Lexer original, TokenSet tokensToMerge) {
    super(original);
    myTokensToMerge = tokensToMerge;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myDelegate.getTokenStart();
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  private void locateToken() {
    if (myTokenType != null) return;
    Lexer orig = myDelegate;
    myTokenType = orig.getTokenType();
    myTokenStart = orig.getTokenStart();
    myState = orig.getState();
    if (myTokenType == null) return;
    orig.advance();
    myTokenType = getMergeFunction().merge(myTokenType, orig);
  }

  /** By default a run of one type of the set becomes one token of that type. */
  public MergeFunction getMergeFunction() {
    return (type, originalLexer) -> {
      if (myTokensToMerge.contains(type)) {
        while (originalLexer.getTokenType() == type) originalLexer.advance();
      }
      return type;
    };
  }
}
