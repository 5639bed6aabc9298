/*
 * Annotator entry point. For each element, it instantiates every class listed by
 * MakoLanguage.getAnnotators(), in order, and lets each one annotate the element into the given
 * holder.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the Mako language's annotators (MakoLanguage.getAnnotators(), in their order) on each element of a template.
 */
public class MakoAnnotatingVisitor implements Annotator {
  private static final Logger LOG = Logger.getInstance(MakoAnnotatingVisitor.class);

  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    for (Class<? extends MakoAnnotator> annotatorClass : MakoLanguage.INSTANCE.getAnnotators()) {
      final MakoAnnotator annotator;
      try {
        // A fresh instance per class and per element keeps each annotator's holder field tied to
        // this one call. A class that cannot be constructed is logged and skipped, and the rest
        // still run.
        annotator = annotatorClass.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        LOG.error(e);
        continue;
      }
      annotator.annotateElement(element, holder);
    }
  }
}
