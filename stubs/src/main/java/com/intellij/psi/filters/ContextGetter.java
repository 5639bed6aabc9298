// Stand-in for the IDE host: gives the completion items of a place
package com.intellij.psi.filters;

public interface ContextGetter {
  Object[] get(com.intellij.psi.PsiElement context, com.intellij.codeInsight.completion.CompletionContext completionContext);
}
