package com.jetbrains.django.lang.template.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.python.psi.types.PyType;

/**
 * A whole template tag, from {% to %}, or a {{ expression }}.
 */
public class DjangoTagElementImpl extends ASTWrapperPsiElement implements VariableDeclaringTag {
  public DjangoTagElementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitDjangoTagElement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /** The variables that the tag held here ({% for %}, {% with %}) declares. */
  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean inScope) {
    VariableDeclaringTag tag = PsiTreeUtil.getChildOfType(this, VariableDeclaringTag.class);
    return tag == null || tag.processVariableDeclarations(processor, inScope);
  }

  @Override
  public PyType computeVariableType() {
    VariableDeclaringTag tag = PsiTreeUtil.getChildOfType(this, VariableDeclaringTag.class);
    return tag == null ? null : tag.computeVariableType();
  }
}
