/*
 * Gives a fixed list of CSS unit names as completion variants. The context arguments are ignored,
 * so every call returns the same sixteen plain lookup elements.
 */
package com.intellij.psi.css.impl.util;

import com.intellij.codeInsight.completion.CompletionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ContextGetter;

import java.util.ArrayList;
import java.util.List;

public class UnitsVariantGetter implements ContextGetter {

  @Override
  public Object[] get(PsiElement context, CompletionContext completionContext) {
    // Order here is the order of the returned array; percent is included as a unit.
    return build("pt", "px", "pc", "em", "ex", "in", "cm", "mm", "hz", "kHz", "s", "ms", "deg", "rad", "grad", "%");
  }

  /**
   * Wraps each unit string in a plain lookup element, keeping the order of the arguments.
   */
  private static LookupElement[] build(String... units) {
    List<LookupElement> lookupElements = new ArrayList<LookupElement>();
    for (String unit : units) {
      lookupElements.add(LookupElementBuilder.create(unit));
    }
    return lookupElements.toArray(new LookupElement[lookupElements.size()]);
  }
}
