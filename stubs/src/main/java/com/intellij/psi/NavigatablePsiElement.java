// Stand-in for the IDE host: a PSI element one can go to.
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement, com.intellij.pom.Navigatable {
  String getName();
}
