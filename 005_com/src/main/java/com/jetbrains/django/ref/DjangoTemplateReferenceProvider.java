/*
 * Provides template-path references for a Python string literal that names a Django template, so
 * the string can be navigated and completed as a path. It returns no references unless a Django
 * facet is present and the string sits where a template name is expected.
 */
package com.jetbrains.django.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    // The cast runs only after the facet check passes, and it throws for any element that is not a
    // PyStringLiteralExpression.
    if (!DjangoFacet.isPresent(element) || !TemplateManager.isTemplateReferenceExpected((PyStringLiteralExpression) element)) {
      return PsiReference.EMPTY_ARRAY;
    }
    final PyStringLiteralExpression expr = (PyStringLiteralExpression) element;
    return new DjangoTemplateFileReferenceSet(expr, false).getAllReferences();
  }
}
