// Stand-in for the IDE host: a provider of gutter marks with related items.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public abstract class RelatedItemLineMarkerProvider {
  protected void collectNavigationMarkers(PsiElement element, Collection<? super RelatedItemLineMarkerInfo<?>> result) {
  }
}
