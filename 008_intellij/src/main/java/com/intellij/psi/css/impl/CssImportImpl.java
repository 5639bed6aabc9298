package com.intellij.psi.css.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssUri;

/**
 * An @import rule: the address (a string or url(...)) and the media it applies to.
 */
final class CssImportImpl extends CssElementImpl implements CssImport {
  CssImportImpl() {
    super(CssElementTypes.CSS_IMPORT);
  }

  public String getUriString() {
    PsiElement child = getChildOfType(CssUri.class);
    if (child != null) return ((CssUri)child).getValue();
    child = getChildOfType(CssString.class);
    return child != null ? ((CssString)child).getValue() : null;
  }

  /** The url(...) or string that names the imported file. */
  public PsiElement getUriElement() {
    PsiElement child = getChildOfType(CssUri.class);
    return child != null ? child : getChildOfType(CssString.class);
  }

  /** True when the rule names no media, or names "all" or "screen". */
  public boolean isScreen() {
    ASTNode media = findChildByType(CssElementTypes.CSS_MEDIUM_LIST);
    return media == null || CssMediaImpl.isScreen(media.getText());
  }

  /** The file the address names, relative to this file's folder. */
  public PsiElement resolve() {
    String uri = getUriString();
    PsiFile file = getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (uri == null || virtualFile == null || virtualFile.getParent() == null) return null;
    VirtualFile target = virtualFile.getParent().findFileByRelativePath(uri);
    return target == null ? null : file.getManager().findFile(target);
  }

  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof CssElementVisitor) ((CssElementVisitor)visitor).visitCssImport(this);
    else visitor.visitElement(this);
  }
}
