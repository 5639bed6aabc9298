/*
 * Describes a voice-family CSS property by reusing the font-family descriptor's construction and
 * swapping in its own value model, which it builds once and hands out through getInternalValue.
 */
package com.intellij.psi.css.impl.util.table;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssPropertyDescriptor;

import org.jetbrains.annotations.NotNull;

public class VoiceFamilyPropertyDescriptor extends CssFontFamilyDescriptor {
  private final CssPropertyValueImpl myFamilyValue;

  public VoiceFamilyPropertyDescriptor(@NotNull String name,
                                       @NotNull String initialValue, @NotNull String appliesTo,
                                       @NotNull String inherited, @NotNull String percentages,
                                       @NotNull String mediaGroup,
                                       @NotNull String helpRef,
                                       @NotNull CssPropertyDescriptor.CssVersion version) {
    super(name, initialValue, appliesTo, inherited, percentages, mediaGroup, helpRef, version);
    // Built once per descriptor; getInternalValue returns this same instance on every call.
    myFamilyValue = CssExpandedValue.createVoiceFamilyValue();
  }

  protected CssPropertyValueImpl getInternalValue() {
    return myFamilyValue;
  }

  /**
   * Accepts any element as a value without inspecting it.
   */
  public boolean isValidValue(@NotNull PsiElement value) {
    return true;
  }
}
