// Stand-in for the IDE host: a pattern of PSI elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  @SuppressWarnings("unchecked")
  public Self withElementType(IElementType type) {
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public Self withText(ElementPattern<String> text) {
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public Self inFile(ElementPattern<? extends com.intellij.psi.PsiFile> filePattern) {
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public Self afterLeaf(ElementPattern<? extends PsiElement> pattern) {
    return (Self)this;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    protected Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}
