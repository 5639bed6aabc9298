package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;
import com.intellij.psi.css.CssTerm;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What every table descriptor answers from its value tree: validation, the properties a shorthand
 * refers to, the values completion offers.
 */
public abstract class AbstractCssPropertyDescriptor implements CssPropertyDescriptor {

  public boolean isMultiValueProperty() {
    return false;
  }

  public boolean isValidValue(@NotNull PsiElement value) {
    return getValue().isValueBelongs(value);
  }

  /** The ref names of the value tree, in table order; null when there are none. */
  @Nullable
  public String[] getRefNames() {
    Set<String> names = new LinkedHashSet<String>();
    collectRefNames(getValue(), names);
    return names.isEmpty() ? null : names.toArray(new String[names.size()]);
  }

  private static void collectRefNames(CssPropertyValue value, Set<String> names) {
    if (value == null) return;
    if (value.getRefName() != null) names.add(value.getRefName());
    for (CssPropertyValue child : value.getChildren()) {
      collectRefNames(child, names);
    }
  }

  /** True for the box properties whose value gives top, right, bottom and left (margin, padding, ...). */
  public boolean is4ValueProperty() {
    return getValue().getMaxCompletionContextLength() == 4;
  }

  /** The leaf values of the value tree: keywords, user lookups and colour samples. */
  @NotNull
  public Object[] getAllVariants() {
    List<Object> result = new ArrayList<Object>();
    collectVariants(getValue(), result);
    return result.toArray();
  }

  private static void collectVariants(CssPropertyValue value, List<Object> result) {
    if (value == null) return;
    if (value.isGroup()) {
      for (CssPropertyValue child : value.getChildren()) {
        collectVariants(child, result);
      }
    }
    else if (value.getValue() != null) {
      result.add(value.getValue());
    }
  }

  /** A table property is declared by no element of the sources. */
  @NotNull
  public PsiElement[] getDeclarations(PsiElement context) {
    return PsiElement.EMPTY_ARRAY;
  }

  /**
   * The terms of a declaration's value in source order; with full false the last term (the one being
   * typed) is left out.
   */
  @NotNull
  static List<PsiElement> buildContextPath(@Nullable PsiElement value, boolean full) {
    List<PsiElement> result = new ArrayList<PsiElement>();
    if (value == null) return result;
    for (PsiElement child : value.getChildren()) {
      if (child instanceof CssTerm) result.add(child);
    }
    if (!full && !result.isEmpty()) result.remove(result.size() - 1);
    return result;
  }
}
