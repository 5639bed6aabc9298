package com.intellij.psi.css;

/**
 * A declaration: a property name, its value and whether it is important.
 */
public interface CssDeclaration extends CssElement  {
  String getPropertyName();
  CssTermList getValue();
  boolean isImportant();
  /** The property's descriptor from the tables; null for an unknown property. */
  CssPropertyDescriptor getDescriptor();
}
