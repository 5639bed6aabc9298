// Stand-in for the IDE host: a reference from a range of a PSI element to symbols.
package com.intellij.model.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface PsiSymbolReference {
  PsiElement getElement();

  TextRange getRangeInElement();

  /** The symbols the reference stands for. */
  default java.util.Collection<? extends com.intellij.model.Symbol> resolveReference() {
    return java.util.List.of();
  }

  default boolean resolvesTo(com.intellij.model.Symbol target) {
    return resolveReference().contains(target);
  }
}
