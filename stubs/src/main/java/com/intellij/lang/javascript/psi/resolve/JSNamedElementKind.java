// Stand-in for the JavaScript plug-in: the kinds of declarations.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

public enum JSNamedElementKind {
  CLASS, FUNCTION, VARIABLE, PARAMETER, OTHER;

  public static JSNamedElementKind kind(PsiElement element) {
    if (element instanceof JSClass) return CLASS;
    if (element instanceof JSFunction) return FUNCTION;
    if (element instanceof JSParameter) return PARAMETER;
    if (element instanceof JSVariable) return VARIABLE;
    return OTHER;
  }
}
