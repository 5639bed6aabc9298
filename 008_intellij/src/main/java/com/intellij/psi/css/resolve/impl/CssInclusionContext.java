package com.intellij.psi.css.resolve.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssStylesheet;

/**
 * Names the files whose styles apply to a page fragment that links none itself (a template included by others).
 */
public abstract class CssInclusionContext {
  public static final ExtensionPointName<CssInclusionContext> EXTENSION_POINT_NAME =
    ExtensionPointName.create("com.intellij.css.inclusionContext");

  /** The files whose styles the fragment sees; null for none. */
  public abstract PsiFile[] getContextFiles(PsiFile file);

  /** The stylesheet of a context file; null when it holds none. */
  public CssStylesheet getStylesheet(PsiFile contextFile) {
    return contextFile instanceof CssFile ? ((CssFile)contextFile).getStylesheet() : null;
  }
}
