// Stand-in for the IDE host: a provider of gutter marks for PSI elements.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface LineMarkerProvider {
  LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);

  /** Marks that take longer to find, for all the elements of a file at once; none by default. */
  default void collectSlowLineMarkers(java.util.List<? extends PsiElement> elements, java.util.Collection<? super LineMarkerInfo<?>> result) {
  }
}
