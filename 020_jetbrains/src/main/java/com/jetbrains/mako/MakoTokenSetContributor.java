/*
 * Extends the Python token-set contributor so that Mako REFERENCE and EXPRESSION_SUBSTITUTION
 * nodes also count as expression tokens. They are merged with whatever the Python contributor
 * already reports.
 */
package com.jetbrains.mako;

import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PythonTokenSetContributor;

public class MakoTokenSetContributor extends PythonTokenSetContributor {
  @Override
  public TokenSet getExpressionTokens() {
    return TokenSet.orSet(
           super.getExpressionTokens(),
           TokenSet.create(
                   MakoElementTypes.REFERENCE,
                   MakoElementTypes.EXPRESSION_SUBSTITUTION
           )
    );
  }
}
