// Stand-in for the IDE host: a PSI element that has a name
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();
}
