// Stand-in for the IDE host (the Python plug-in): Python's own part of the token sets of Python and its dialects.
package com.jetbrains.python;

import com.intellij.psi.tree.TokenSet;

public class PythonTokenSetContributor {
  public TokenSet getExpressionTokens() {
    return TokenSet.EMPTY;
  }
}
