package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.psi.PsiElement;

/**
 * The base of the Mako annotators (MakoLanguage.getAnnotators()): a visitor that annotates the element it visits.
 */
public abstract class MakoAnnotator extends MakoElementVisitor {
  private AnnotationHolder myHolder;

  public AnnotationHolder getHolder() {
    return myHolder;
  }

  public void annotateElement(PsiElement element, AnnotationHolder holder) {
    myHolder = holder;
    try {
      element.accept(this);
    }
    finally {
      myHolder = null;
    }
  }
}
