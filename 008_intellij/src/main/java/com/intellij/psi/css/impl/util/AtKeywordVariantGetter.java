/*
 * Supplies a fixed list of at-keyword completion variants, without the '@', whatever the context.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ContextGetter;

/**
 * Offers the at-keywords of CSS after '@'.
 */
class AtKeywordVariantGetter implements ContextGetter {
  public Object[] get(PsiElement context, CompletionContext completionContext) {
    // Builds a new array on each call.
    return new Object[]{"import", "media", "page", "font-face", "charset", "namespace"};
  }
}
