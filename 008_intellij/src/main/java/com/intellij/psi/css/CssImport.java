/*
 * Gives an @import's URI as text and as an element, and its resolved target.
 */
package com.intellij.psi.css;

/**
 * An @import rule.
 */
public interface CssImport extends CssElement  {
  boolean isScreen();
  com.intellij.psi.PsiElement resolve();
  String getUriString();
  com.intellij.psi.PsiElement getUriElement();
}
