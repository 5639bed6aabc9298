package com.intellij.psi.css.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssImport;

import java.util.ArrayList;
import java.util.List;

/**
 * The @import rules at the head of a stylesheet.
 */
final class CssImportListImpl extends CssElementImpl {
  CssImportListImpl() {
    super(CssElementTypes.CSS_IMPORT_LIST);
  }

  public CssImport[] getImports() {
    List<CssImport> result = new ArrayList<CssImport>();
    for (PsiElement child : getChildren()) if (child instanceof CssImport) result.add((CssImport)child);
    return result.toArray(new CssImport[0]);
  }
}
