// Stand-in for the IDE host: its filter does not fit
package com.intellij.psi.filters;

public class NotFilter implements ElementFilter  {
  private final ElementFilter myFilter;
  public NotFilter(ElementFilter filter) { myFilter = filter; }
  public boolean isAcceptable(Object element, com.intellij.psi.PsiElement context) { return !myFilter.isAcceptable(element, context); }
  public boolean isClassAcceptable(Class hintClass) { return true; }
}
