// Stand-in for the IDE host: fits tokens of a type
package com.intellij.psi.filters.position;

public class XmlTokenTypeFilter implements com.intellij.psi.filters.ElementFilter  {
  private final com.intellij.psi.tree.IElementType myType;
  public XmlTokenTypeFilter(com.intellij.psi.tree.IElementType type) { myType = type; }
  public boolean isAcceptable(Object element, com.intellij.psi.PsiElement context) { return element instanceof com.intellij.psi.xml.XmlToken && ((com.intellij.psi.xml.XmlToken)element).getTokenType() == myType; }
  public boolean isClassAcceptable(Class hintClass) { return true; }
}
