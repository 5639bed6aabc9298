package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

/**
 * What the property tables say of a property.
 */
public interface CssPropertyDescriptor {
  /** The table a property comes from. */
  enum CssVersion {
    CSS_2_1, CSS_3_0, CSS_3_0_MOZILLA, CSS_3_0_SAFARI, CSS_3_0_OPERA
  }

  /** True when the property takes several values (such as font-family). */
  boolean isMultiValueProperty();

  String getPropertyName();

  /** The tree of values the property accepts. */
  CssPropertyValue getValue();

  boolean isValidValue(PsiElement value);

  boolean isShorthandValue();

  boolean requiresUnits();

  /** The longhand declarations a shorthand declaration stands for. */
  String[] expand(CssDeclaration declaration);

  /** The elements of a shorthand declaration's value that give the named longhand property. */
  PsiElement[] getShorthandPsiValue(CssDeclaration declaration, String propertyName);

  /** The properties a shorthand's value refers to; null when it refers to none. */
  String[] getRefNames();

  /** Every value of the value tree that completion offers. */
  Object[] getAllVariants();

  /** The elements that declare the property, for navigation. */
  PsiElement[] getDeclarations(PsiElement context);

  CssVersion getCssVersion();

  String getHelpRef();

  String toCannonicalName(String propertyName);

  String generateDoc(PsiElement context);
}
