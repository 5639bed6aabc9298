/*
 * During code completion in CSS, lets identifier characters and hyphens extend the typed prefix.
 * Any other character, and any lookup outside completion or outside CSS, gets null so that other
 * filters decide.
 */
package com.intellij.psi.css;

import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public class CssCharFilter extends CharFilter {
  @Nullable
  public Result acceptChar(char c, final int prefixLength, final Lookup lookup) {
    if (!lookup.isCompletion()) return null;
    final PsiElement psi = lookup.getPsiElement();
    if (psi != null && psi.getLanguage() == Language.findInstance(CSSLanguage.class)) {
      // The hyphen is allowed explicitly because CSS names such as font-size contain it, but it is
      // not a Java identifier character.
      if (!Character.isJavaIdentifierPart(c) && c != '-') return null;
      return Result.ADD_TO_PREFIX;
    }
    return null;
  }
}
