// Stand-in for the IDE host: tells a merging lexer which type a run of tokens starting with the given one becomes.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public interface MergeFunction {
  IElementType merge(IElementType type, Lexer originalLexer);
}
