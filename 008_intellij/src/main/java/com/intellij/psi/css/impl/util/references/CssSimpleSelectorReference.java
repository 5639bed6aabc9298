package com.intellij.psi.css.impl.util.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.css.CssBundle;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;

/**
 * The element name of a simple selector: resolves to the selector when the descriptors know the name. Soft in
 * style sheets (CssInvalidHtmlTagReferenceInspection reports those, with fixes), hard in HTML.
 */
public class CssSimpleSelectorReference extends PsiReferenceBase<PsiElement> implements CssReference {
  private final boolean mySoft;

  public CssSimpleSelectorReference(PsiElement element, boolean soft) {
    super(element);
    mySoft = soft;
  }

  public PsiElement resolve() {
    return CssDescriptorsUtil.isPossibleSelector(myElement.getText(), myElement) ? myElement.getParent() : null;
  }

  public boolean isSoft() {
    return mySoft;
  }

  public Object[] getVariants() {
    return new Object[0];
  }

  public String getUnresolvedMessage() {
    return CssBundle.message("css.selector.matches.unknown.element", myElement.getText());
  }
}
