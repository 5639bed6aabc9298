// Stand-in for the IDE host: a language's completion (com.intellij.completion.contributor): providers by place.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private final List<Object[]> myProviders = new ArrayList<>();

  public void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  public void beforeCompletion(CompletionInitializationContext context) { }

  public static String getActionShortcut(String actionId) { return ""; }
}
