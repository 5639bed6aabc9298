// Stand-in for the JavaScript plug-in: a reference by name.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSReferenceExpression extends JSExpression {
  String getReferencedName();

  JSExpression getQualifier();

  PsiElement resolve();
}
