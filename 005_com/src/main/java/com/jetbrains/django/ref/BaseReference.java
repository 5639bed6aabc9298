package com.jetbrains.django.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.annotations.NotNull;

/**
 * The base of the Django template references: a reference from the whole element (myElement).
 */
public abstract class BaseReference extends PsiReferenceBase<PsiElement> {
  protected BaseReference(@NotNull PsiElement element) {
    super(element);
  }
}
