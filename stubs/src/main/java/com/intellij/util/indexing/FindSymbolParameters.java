// Stand-in for the IDE host: what a Go to Symbol lookup searches (the pattern and the scope).
package com.intellij.util.indexing;

import com.intellij.psi.search.GlobalSearchScope;

public class FindSymbolParameters {
  private final String myCompletePattern;
  private final String myLocalPatternName;
  private final GlobalSearchScope mySearchScope;

  public FindSymbolParameters(String completePattern, String localPatternName, GlobalSearchScope searchScope) {
    myCompletePattern = completePattern;
    myLocalPatternName = localPatternName;
    mySearchScope = searchScope;
  }

  public String getCompletePattern() {
    return myCompletePattern;
  }

  public String getLocalPatternName() {
    return myLocalPatternName;
  }

  public GlobalSearchScope getSearchScope() {
    return mySearchScope;
  }
}
