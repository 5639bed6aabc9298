package com.intellij.psi.css;

/**
 * A CSS file (or a dialect's).
 */
public interface CssFile extends com.intellij.psi.PsiFile  {
  CssStylesheet getStylesheet();
}
