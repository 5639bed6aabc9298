// Stand-in for the IDE host: fits an element whose left neighbour its filter fits
package com.intellij.psi.filters.position;

public class LeftNeighbour implements com.intellij.psi.filters.ElementFilter  {
  private final com.intellij.psi.filters.ElementFilter myFilter;
  public LeftNeighbour(com.intellij.psi.filters.ElementFilter filter) { myFilter = filter; }
  /**
   * Skips white space only, where the IDE's filter also skips comments.
   */
  public boolean isAcceptable(Object element, com.intellij.psi.PsiElement context) { if (!(element instanceof com.intellij.psi.PsiElement)) return false; com.intellij.psi.PsiElement prev = ((com.intellij.psi.PsiElement)element).getPrevSibling(); while (prev instanceof com.intellij.psi.PsiWhiteSpace) prev = prev.getPrevSibling(); return prev != null && myFilter.isAcceptable(prev, context); }
  public boolean isClassAcceptable(Class hintClass) { return true; }
}
