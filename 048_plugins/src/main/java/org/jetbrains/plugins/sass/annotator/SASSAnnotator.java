package org.jetbrains.plugins.sass.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Annotates a SASS file: its indentation and its colour swatches, by SASSAnnotatorVisitor over the whole file.
 */
public class SASSAnnotator implements Annotator {
  public void annotate(PsiElement element, AnnotationHolder holder) {
    if (element instanceof PsiFile) element.accept(new SASSAnnotatorVisitor(holder));
  }
}
