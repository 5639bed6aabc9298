/*
 * Works out which longhand properties a shorthand declaration sets, for one descriptor held for
 * the processor's lifetime. Candidate names come from the descriptor's ref names when its value
 * tree has any. Otherwise they are built by inserting each side suffix after the first
 * dash-separated word of the property name. expand keeps the candidates for which
 * getShorthandPsiValue yields at least one element. getPropertyValue maps a longhand back to the
 * part of the value tree that supplies it.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssPropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a shorthand declaration into its longhand properties: those its value refers to, or the four
 * sides of a box property.
 */
class CssShorthandExpandProcessor {
  /**
   * The order top, right, bottom, left is also the order of the generated longhand names.
   */
  @NonNls private static final String[] SIDES = {"-top", "-right", "-bottom", "-left"};

  private final AbstractCssPropertyDescriptor myDescriptor;

  /**
   * Instances come only from create; the descriptor is the only state and is never replaced.
   */
  private CssShorthandExpandProcessor(@NotNull AbstractCssPropertyDescriptor descriptor) {
    myDescriptor = descriptor;
  }

  @NotNull
  static CssShorthandExpandProcessor create(@NotNull AbstractCssPropertyDescriptor descriptor) {
    return new CssShorthandExpandProcessor(descriptor);
  }

  /** The longhand properties that the declaration gives a value to. */
  @NotNull
  String[] expand(@NotNull CssDeclaration declaration) {
    List<String> result = new ArrayList<String>();
    for (String name : getLonghandNames()) {
      PsiElement[] values = myDescriptor.getShorthandPsiValue(declaration, name);
      // A null result and an empty array both count as not set, and leave the name out.
      if (values != null && values.length > 0) result.add(name);
    }
    return result.toArray(new String[result.size()]);
  }

  @NotNull
  private String[] getLonghandNames() {
    String[] refNames = myDescriptor.getRefNames();
    if (refNames != null) return refNames;
    String name = myDescriptor.getPropertyName();
    // The search starts at index 1, so a leading dash is never the split point. For border-width
    // the dash is at 6, giving border plus -width and so border-top-width through
    // border-left-width. margin has no dash, so rest is empty and the names run from margin-top to
    // margin-left.
    int i = name.indexOf('-', 1);
    String first = i == -1 ? name : name.substring(0, i);
    String rest = i == -1 ? "" : name.substring(i);
    String[] result = new String[SIDES.length];
    for (int j = 0; j < SIDES.length; j++) {
      result[j] = first + SIDES[j] + rest;
    }
    return result;
  }

  /**
   * The part of the shorthand's value tree that gives the longhand property: the value referring to
   * it, or, for a box property, the whole value.
   */
  @Nullable
  CssPropertyValue getPropertyValue(@NotNull CssDeclaration declaration, @NotNull String propertyName) {
    // A node whose ref name equals the longhand takes precedence over the box-property rules
    // below.
    CssPropertyValue referring = findReferring(myDescriptor.getValue(), propertyName);
    if (referring != null) return referring;
    // Only descriptors without ref names fall back to matching side names, and every side maps to
    // the whole value tree.
    if (myDescriptor.getRefNames() == null) {
      for (String name : getLonghandNames()) {
        if (name.equals(propertyName)) return myDescriptor.getValue();
      }
      String name = myDescriptor.getPropertyName();
      // A border-radius shorthand also claims any longhand containing radius, such as
      // border-top-left-radius, which the side-name scheme cannot produce.
      if (name.contains("border-radius") && propertyName.contains("radius")) return myDescriptor.getValue();
    }
    return null;
  }

  /**
   * The search is depth-first in child order, so a ref name that appears twice resolves to its
   * first occurrence.
   */
  @Nullable
  private static CssPropertyValue findReferring(@Nullable CssPropertyValue value, @NotNull String propertyName) {
    if (value == null) return null;
    if (propertyName.equals(value.getRefName())) return value;
    for (CssPropertyValue child : value.getChildren()) {
      CssPropertyValue found = findReferring(child, propertyName);
      if (found != null) return found;
    }
    return null;
  }
}
