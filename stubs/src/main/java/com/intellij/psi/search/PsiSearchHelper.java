// Stand-in for the IDE host: text searches.
package com.intellij.psi.search;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.psi.PsiFile;

public class PsiSearchHelper {
  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  /** Hands the processor each element whose text holds the word; none are indexed here. */
  public boolean processElementsWithWord(TextOccurenceProcessor processor, SearchScope searchScope, String text, short searchContext,
                                         boolean caseSensitively) {
    return true;
  }

  public SearchCostResult isCheapEnoughToSearch(String name, GlobalSearchScope scope, PsiFile fileToIgnoreOccurrencesIn, ProgressIndicator progress) {
    return SearchCostResult.FEW_OCCURRENCES;
  }
}
