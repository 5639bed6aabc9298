// Stand-in for the IDE host: a reference from an element to another.
package com.intellij.psi;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];
}
