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

  public static Query<PsiReference> search(SearchParameters parameters) {
    return Collections::emptyList;
  }

  /** What is searched for, where the user asked to search, and whether access scopes are ignored. */
  public static class SearchParameters {
    private final PsiElement myElementToSearch;
    private final SearchScope myScope;
    private final boolean myIgnoreAccessScope;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      myElementToSearch = elementToSearch;
      myScope = scope;
      myIgnoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() {
      return myElementToSearch;
    }

    public SearchScope getScopeDeterminedByUser() {
      return myScope;
    }

    public SearchScope getEffectiveSearchScope() {
      return myScope;
    }

    public boolean isIgnoreAccessScope() {
      return myIgnoreAccessScope;
    }
  }
}
