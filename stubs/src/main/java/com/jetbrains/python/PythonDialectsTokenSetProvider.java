// Stand-in for the IDE host (the Python plug-in): the token sets of Python and its dialects.
package com.jetbrains.python;

import com.intellij.psi.tree.TokenSet;

public class PythonDialectsTokenSetProvider {
  private static final PythonDialectsTokenSetProvider INSTANCE = new PythonDialectsTokenSetProvider();

  public static PythonDialectsTokenSetProvider getInstance() {
    return INSTANCE;
  }

  public TokenSet getKeywordTokens() {
    return PyTokenTypes.KEYWORDS;
  }
}
