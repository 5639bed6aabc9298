// Stand-in for the IDE host: marks up elements of a file (com.intellij.annotator).
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
