// Stand-in for the IDE host: a parser that can also build a light tree over a PsiBuilder.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}
