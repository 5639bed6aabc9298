// Stand-in for the IDE host: a reference from one element to another.
package com.intellij.psi;

public interface PsiReference {
  PsiElement resolve();
}
