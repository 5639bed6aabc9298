// Stand-in for the IDE host: a language's completion (providers registered for places, a hook before completion).
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;

public abstract class CompletionContributor {
  public final <V extends CompletionParameters> void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<V> provider) { }

  public void beforeCompletion(CompletionInitializationContext context) { }

  public static String getActionShortcut(String actionId) { return ""; }
}
