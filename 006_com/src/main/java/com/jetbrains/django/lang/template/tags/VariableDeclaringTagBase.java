/*
 * Reports the variables a tag declares by walking the tag's direct children from the first one up
 * to the IN keyword token, without including it. Each variable reference among them goes to the
 * processor, with its text as the name and this tag as the declaring tag.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;

/**
 * A tag that declares the variables it names before its 'in' keyword ({% for x, y in pairs %}), each its own target.
 */
public abstract class VariableDeclaringTagBase extends DjangoTag implements VariableDeclaringTag {
  protected VariableDeclaringTagBase(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean inScope) {
    // If no IN token is among the children, every child is checked. For {% for x, y in pairs %}
    // only x and y are reported, never pairs.
    for (PsiElement child = getFirstChild(); child != null && child.getNode().getElementType() != DjangoTemplateTokenTypes.IN;
         child = child.getNextSibling()) {
      // A false from the processor stops the walk at once and is passed up.
      if (child instanceof DjangoVariableReferenceImpl && !processor.processVariableDeclaration(child.getText(), child, this)) return false;
    }
    return true;
  }
}
