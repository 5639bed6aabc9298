// Stand-in for the IDE host: a place where the parser found an error.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
