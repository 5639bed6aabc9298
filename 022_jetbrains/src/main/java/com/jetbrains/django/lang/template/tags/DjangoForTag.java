package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.model.TemplateLanguageTagLibraries;
import com.jetbrains.python.psi.types.PyType;

/**
 * A for tag: it declares its loop variables (the names before 'in') and the template language's loop iterator
 * (Django's forloop), whose target is the tag.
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
    return processor.processVariableDeclaration(
      TemplateLanguageTagLibraries.INSTANCE.forLanguage(getContainingFile().getLanguage()).getForLoopIterator(), this, this);
  }

  /** Not known: the item type of a sequence needs the Python plug-in's collection types, which the stand-in lacks. */
  @Override
  public PyType computeVariableType() {
    return null;
  }
}
