// Stand-in for the IDE host: tells whether an element fits a place
package com.intellij.psi.filters;

public interface ElementFilter {
  boolean isAcceptable(Object element, com.intellij.psi.PsiElement context);
  boolean isClassAcceptable(Class hintClass);
}
