/*
 * Adds the id selector's name to the selector-suffix and named-element contracts.
 */
package com.intellij.psi.css;

/**
 * An id selector.
 */
public interface CssIdSelector extends CssSelectorSuffix, com.intellij.psi.PsiNamedElement {
  String getName();
}
