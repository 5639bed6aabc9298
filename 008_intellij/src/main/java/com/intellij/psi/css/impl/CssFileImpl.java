package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.CssFile;
import com.intellij.psi.css.CssStylesheet;

/**
 * A CSS file (or a dialect's, in the language of its view provider): one stylesheet.
 */
public class CssFileImpl extends PsiFileBase implements CssFile {
  public CssFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, viewProvider.getBaseLanguage());
  }

  public CssStylesheet getStylesheet() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getPsi() instanceof CssStylesheet) return (CssStylesheet)child.getPsi();
    }
    return null;
  }
}
