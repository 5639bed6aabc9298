package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermType;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value that accepts terms of the given kinds (numbers, lengths, colours, ...). Its value, when
 * given, is the completion item (a user lookup) offered for it.
 */
public class CssLookupValue extends CssPropertyValueImpl {
  private final CssTermType[] myTermTypes;

  public CssLookupValue(@NotNull Type type, @NotNull CssTermType[] termTypes) {
    super(type);
    myTermTypes = termTypes;
  }

  public CssLookupValue(@Nullable Object lookup, @NotNull CssTermType... termTypes) {
    super(lookup);
    myTermTypes = termTypes;
  }

  @NotNull
  public CssTermType[] getTermTypes() {
    return myTermTypes;
  }

  @Override
  public boolean isValueBelongs(@Nullable PsiElement element) {
    return element instanceof CssTerm && Arrays.asList(myTermTypes).contains(((CssTerm)element).getTermType());
  }
}
