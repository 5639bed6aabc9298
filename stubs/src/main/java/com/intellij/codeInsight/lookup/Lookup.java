// Stand-in for the IDE host: the open completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

public interface Lookup {
  boolean isCompletion();

  PsiElement getPsiElement();
}
