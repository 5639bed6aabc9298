package com.intellij.psi.css;

/**
 * A CSS file (or a dialect's).
 */
public interface CssFile extends com.intellij.psi.PsiFile  {
  CssFile[] EMPTY_ARRAY = new CssFile[0];

  CssStylesheet getStylesheet();
}
