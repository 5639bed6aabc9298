// Stand-in for the IDE host: finds references to an element (there is no index here: none are found).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

import java.util.Collections;

public class ReferencesSearch {
  public static Query<PsiReference> search(PsiElement element) {
    return Collections::emptyList;
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope, boolean ignoreAccessScope) {
    return Collections::emptyList;
  }
}
