// Stand-in for the IDE host: makes arrays of PSI elements
package com.intellij.psi.impl.source;

public interface PsiElementArrayConstructor<T> {
  PsiElementArrayConstructor<com.intellij.psi.PsiElement> PSI_ELEMENT_ARRAY_CONSTRUCTOR = length -> new com.intellij.psi.PsiElement[length];
  T[] newPsiElementArray(int length);
}
