// Stand-in for the IDE host: a place in a lexer's run, to go back to.
package com.intellij.lexer;

public interface LexerPosition {
  int getOffset();

  int getState();
}
