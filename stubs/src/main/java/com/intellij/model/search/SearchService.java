// Stand-in for the IDE host: searches of words in the project's files. The host keeps no word index here: a search finds
// no occurrences.
package com.intellij.model.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

import java.util.List;

public class SearchService {
  private static final SearchService INSTANCE = new SearchService();

  public static SearchService getInstance() {
    return INSTANCE;
  }

  public SearchWordQueryBuilder searchWord(Project project, String word) {
    return new SearchWordQueryBuilder() {
      @Override
      public SearchWordQueryBuilder inScope(SearchScope searchScope) {
        return this;
      }

      @Override
      public SearchWordQueryBuilder inContexts(SearchContext context, SearchContext... otherContexts) {
        return this;
      }

      @Override
      public SearchWordQueryBuilder inFilesWithLanguage(com.intellij.lang.Language language) {
        return this;
      }

      @Override
      public <T> Query<T> buildQuery(LeafOccurrenceMapper<T> mapper) {
        return List::of;
      }
    };
  }
}
