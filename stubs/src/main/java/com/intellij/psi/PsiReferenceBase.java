// Stand-in for the IDE host: the base of references from an element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;

  protected PsiReferenceBase(T element) {
    myElement = element;
  }

  @Override
  public T getElement() {
    return myElement;
  }

  @Override
  public TextRange getRangeInElement() {
    return calculateDefaultRangeInElement();
  }

  /**
   * Whole text here, while the platform uses the element's value range.
   */
  protected TextRange calculateDefaultRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }

  /**
   * Renames nothing, unlike the platform, which rewrites the element's text.
   */
  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    return myElement;
  }

  @Override
  public String getCanonicalText() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public Object[] getVariants() {
    return new Object[0];
  }

  @Override
  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException();
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    return resolve() == element;
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
