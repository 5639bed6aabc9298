// Stand-in for the IDE host: all of its filters fit
package com.intellij.psi.filters;

public class AndFilter implements ElementFilter  {
  private final ElementFilter[] myFilters;
  public AndFilter(ElementFilter... filters) { myFilters = filters; }
  public boolean isAcceptable(Object element, com.intellij.psi.PsiElement context) { for (ElementFilter f : myFilters) if (!f.isAcceptable(element, context)) return false; return true; }
  public boolean isClassAcceptable(Class hintClass) { for (ElementFilter f : myFilters) if (!f.isClassAcceptable(hintClass)) return false; return true; }
}
