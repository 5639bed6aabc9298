// Stand-in for the IDE host: turns the tokens an old-style parser skips (white space, comments) into tree leaves.
package com.intellij.psi.impl.source.parsing;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

public interface TokenProcessor {
  /** The leaves of the tokens from the lexer's current one that this processor takes, chained; null if none. */
  TreeElement process(Lexer lexer, ParsingContext context);

  boolean isTokenValid(IElementType tokenType);
}
