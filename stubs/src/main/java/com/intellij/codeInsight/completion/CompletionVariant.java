// Stand-in for the IDE host: an old completion variant: a place filter, the scope classes and its items
package com.intellij.codeInsight.completion;

public class CompletionVariant {
  public CompletionVariant(com.intellij.psi.filters.ElementFilter filter) { }
  public void includeScopeClass(Class<?> aClass, boolean isFinalScope) { }
  public void addCompletionFilter(com.intellij.psi.filters.ElementFilter filter) { }
  public void addCompletionFilter(com.intellij.psi.filters.ElementFilter filter, com.intellij.codeInsight.TailType tailType) { }
  public void addCompletion(com.intellij.psi.filters.ContextGetter getter) { }
  public void addCompletion(String[] keywords) { }
  public void setInsertHandler(InsertHandler<?> handler) { }
  public void setCaseInsensitive(boolean caseInsensitive) { }
}
