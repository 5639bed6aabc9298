package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.python.psi.types.PyType;

/**
 * A for tag: it declares its loop variables (the names before 'in').
 */
public class DjangoForTag extends DjangoTag implements VariableDeclaringTag {
  public DjangoForTag(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean inScope) {
    for (PsiElement child = getFirstChild(); child != null && child.getNode().getElementType() != DjangoTemplateTokenTypes.IN;
         child = child.getNextSibling()) {
      if (child instanceof DjangoVariableReferenceImpl && !processor.processVariableDeclaration(child.getText(), child, this)) return false;
    }
    return true;
  }

  /** Not known: the item type of a sequence needs the Python plug-in's collection types, which the stand-in lacks. */
  @Override
  public PyType computeVariableType() {
    return null;
  }
}
