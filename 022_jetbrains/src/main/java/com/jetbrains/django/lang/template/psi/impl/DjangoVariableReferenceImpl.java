package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.tags.DjangoForTag;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.django.ref.VariableReference;

/**
 * A variable of the template context ({{ name }}).
 */
public class DjangoVariableReferenceImpl extends DjangoElementImpl {
  public DjangoVariableReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitVariableReference(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /** The variable's declaration: a preceding {% for %} or {% with %} tag, else the view's context. */
  @Override
  public TypedReference getReference() {
    return new VariableReference(this);
  }

  /** The variable's reference; forloop inside a {% for %} also has the loop's, which types its members (forloop.counter). */
  @Override
  public PsiReference[] getReferences() {
    final DjangoForTag.ForLoopReference forLoop = DjangoForTag.createForLoopReference(this);
    return forLoop == null ? super.getReferences() : new PsiReference[]{getReference(), forLoop};
  }
}
