package com.jetbrains.django.lang.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.tags.DjangoLoadTag;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.python.psi.PyFile;

/**
 * Walks a template; on each {% load %} it brings the custom tags of the loaded libraries into the tag library's cache,
 * so that the tags after it are known.
 */
public abstract class DjangoCustomTagsLoadingRecursiveVisitor extends DjangoTemplateRecursiveVisitor {
  @Override
  public void visitLoadTag(DjangoLoadTag tag) {
    for (PsiReference reference : tag.getReferences()) {
      PsiElement resolved = reference.resolve();
      if (resolved instanceof PyFile) {
        TagLibrary.getInstance(tag.getProject()).updateCustomTagsCache((PyFile)resolved);
      }
    }
    super.visitLoadTag(tag);
  }
}
