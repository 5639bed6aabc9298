package com.intellij.psi.css.impl.util;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ContextGetter;

/**
 * Offers the media types of CSS 2.1 in a medium list.
 */
class MediaTypeVariantGetter implements ContextGetter {
  public Object[] get(PsiElement context, CompletionContext completionContext) {
    return new Object[]{"all", "aural", "braille", "embossed", "handheld", "print", "projection", "screen", "tty", "tv"};
  }
}
