package com.intellij.psi.css.impl.util.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;

/**
 * An absolute URL (http, https, protocol-relative or data:). Nothing here can fetch it, so it stands for itself;
 * the file type tells what it is expected to hold (a style sheet for @import).
 */
public class UrlReference extends PsiReferenceBase<PsiElement> implements CssReference {
  private final FileType myFileType;
  private final boolean mySoft;

  public UrlReference(PsiElement element, FileType fileType, boolean soft) {
    super(element);
    myFileType = fileType;
    mySoft = soft;
  }

  public FileType getFileType() {
    return myFileType;
  }

  public PsiElement resolve() {
    return myElement;
  }

  public boolean isSoft() {
    return mySoft;
  }

  public Object[] getVariants() {
    return new Object[0];
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("css.unresolved.url", myElement.getText());
  }
}
