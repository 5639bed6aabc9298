package com.intellij.psi.css;

/**
 * A declaration: a property name, its value and whether it is important.
 */
public interface CssDeclaration extends CssElement, com.intellij.pom.Navigatable {
  String getPropertyName();
  CssTermList getValue();
  boolean isImportant();
  /** The property's descriptor from the tables; null for an unknown property. */
  CssPropertyDescriptor getDescriptor();

  /** True when the property is a shorthand of others (margin, border, font, ...). */
  boolean isShorthandProperty();

  /** The longhand properties this shorthand declaration gives values to. */
  String[] expandShorthandProperty();

  /** The elements of this shorthand declaration's value that give the named longhand property. */
  com.intellij.psi.PsiElement[] getShorthandPsiValue(String propertyName);

  /** The texts of those elements. */
  String[] getShorthandValue(String propertyName);
}
