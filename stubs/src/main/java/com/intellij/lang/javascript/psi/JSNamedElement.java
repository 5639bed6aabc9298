// Stand-in for the JavaScript plug-in: a declaration with a name.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSNamedElement extends JSElement {
  @Override
  String getName();

  PsiElement getNameIdentifier();
}
