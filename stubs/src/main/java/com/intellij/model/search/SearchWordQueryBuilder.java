// Stand-in for the IDE host: a search for the occurrences of a word, narrowed to a scope and contexts.
package com.intellij.model.search;

import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public interface SearchWordQueryBuilder {
  SearchWordQueryBuilder inScope(SearchScope searchScope);

  SearchWordQueryBuilder inContexts(SearchContext context, SearchContext... otherContexts);

  SearchWordQueryBuilder inFilesWithLanguage(com.intellij.lang.Language language);

  <T> Query<T> buildQuery(LeafOccurrenceMapper<T> mapper);
}
