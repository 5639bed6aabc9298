package com.intellij.psi.css;

/**
 * What the property tables say of a property.
 */
public interface CssPropertyDescriptor {
  /** True when the property takes several values (such as font-family). */
  boolean isMultiValueProperty();
}
