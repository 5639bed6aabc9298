// Stand-in for the IDE host: text searches.
package com.intellij.psi.search;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.psi.PsiFile;

public class PsiSearchHelper {
  public enum SearchCostResult { ZERO_OCCURRENCES, FEW_OCCURRENCES, TOO_MANY_OCCURRENCES }

  public SearchCostResult isCheapEnoughToSearch(String name, GlobalSearchScope scope, PsiFile fileToIgnoreOccurrencesIn, ProgressIndicator progress) {
    return SearchCostResult.FEW_OCCURRENCES;
  }
}
