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

  /** Runs the providers whose place takes the completion position. */
  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Object[] provider : myProviders) {
      com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
      if (((ElementPattern<? extends PsiElement>)provider[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)provider[2]).addCompletions(parameters, context, result);
      }
    }
  }

  /** What to do when one item is left; null: the host's default. */
  public AutoCompletionDecision handleAutoCompletionPossibility(AutoCompletionContext context) {
    return null;
  }

  public static String getActionShortcut(String actionId) { return ""; }
}
