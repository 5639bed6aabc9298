// Stand-in for the IDE host: fits everything
package com.intellij.psi.filters;

public class TrueFilter implements ElementFilter  {
  public static final ElementFilter INSTANCE = new TrueFilter();
  public boolean isAcceptable(Object element, com.intellij.psi.PsiElement context) { return true; }
  public boolean isClassAcceptable(Class hintClass) { return true; }
}
