// Stand-in for the IDE host: processes elements one by one
package com.intellij.psi.search;

public interface PsiElementProcessor<T extends com.intellij.psi.PsiElement> {
  boolean execute(T element);
}
