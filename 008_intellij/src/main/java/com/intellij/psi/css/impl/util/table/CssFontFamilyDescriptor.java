/*
 * Builds the font-family descriptor by passing every table field unchanged to
 * CssPropertyDescriptorImpl. It differs from its base only in narrowing the value tree to
 * CssPropertyValueImpl and in reporting itself as multi-valued.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssPropertyValue;

import org.jetbrains.annotations.NotNull;

/**
 * font-family: a comma-separated list of family names, so several values stand in one declaration.
 */
public class CssFontFamilyDescriptor extends CssPropertyDescriptorImpl {
  public CssFontFamilyDescriptor(@NotNull String name,
                                 @NotNull String initialValue, @NotNull String appliesTo,
                                 @NotNull String inherited, @NotNull String percentages,
                                 @NotNull String mediaGroup,
                                 @NotNull String helpRef,
                                 @NotNull CssPropertyDescriptor.CssVersion version) {
    super(name, initialValue, appliesTo, inherited, percentages, mediaGroup, helpRef, version);
  }

  /** The value tree read from the table. */
  protected CssPropertyValueImpl getInternalValue() {
    // The cast requires the tree built from the table to be a CssPropertyValueImpl; any other type
    // throws ClassCastException.
    return (CssPropertyValueImpl)super.getValue();
  }

  @Override
  @NotNull
  public CssPropertyValue getValue() {
    // getValue is routed through getInternalValue, so a subclass that overrides getInternalValue
    // changes what getValue returns.
    return getInternalValue();
  }

  @Override
  public boolean isMultiValueProperty() {
    // Returns true unconditionally, so one declaration may hold several values.
    return true;
  }
}
