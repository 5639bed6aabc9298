// Stand-in for the IDE host: an extension that adds more reference searches to a search.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiReference;
import com.intellij.util.Query;

import java.util.Collection;

public interface ReferenceSearcher {
  Collection<? extends Query<? extends PsiReference>> collectSearchRequests(ReferencesSearch.SearchParameters parameters);
}
