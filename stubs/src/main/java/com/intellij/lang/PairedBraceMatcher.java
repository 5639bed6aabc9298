// Stand-in for the IDE host: the brace pairs of a language (com.intellij.lang.braceMatcher).
package com.intellij.lang;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public interface PairedBraceMatcher {
  BracePair[] getPairs();

  default boolean isPairedBracesAllowedBeforeType(IElementType lbraceType, IElementType contextType) {
    return true;
  }

  default int getCodeConstructStart(PsiFile file, int openingBraceOffset) {
    return openingBraceOffset;
  }
}
