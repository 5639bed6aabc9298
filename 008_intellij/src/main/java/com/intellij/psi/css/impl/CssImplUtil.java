package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;

/**
 * Helpers of the CSS tree.
 */
final class CssImplUtil {
  private CssImplUtil() {
  }

  /** The text of an element; null for none. */
  static String getText(PsiElement element) {
    return element == null ? null : element.getText();
  }
}
