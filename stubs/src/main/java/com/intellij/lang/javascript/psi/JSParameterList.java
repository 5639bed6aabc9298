// Stand-in for the JavaScript plug-in: a parameter list.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSParameterList extends JSElement {
  JSParameter[] getParameters();

  void deleteChildRange(PsiElement first, PsiElement last);
}
