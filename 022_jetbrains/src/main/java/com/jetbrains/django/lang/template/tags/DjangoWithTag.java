/*
 * Lets variable lookup see the names a with tag binds, and gives a type for the first bound value.
 * Each name=value argument is a named-expression child whose first child's text is the name and
 * whose last child is the value.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.lang.template.psi.impl.DjangoNamedExpressionImpl;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.python.psi.types.PyType;

/**
 * A with tag: it declares the name of each of its name=value arguments.
 */
public class DjangoWithTag extends DjangoTag implements VariableDeclaringTag {
  public DjangoWithTag(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean inScope) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The name is the first child's text and the whole argument is given as the declaring
      // element; an argument with no children is skipped.
      if (child instanceof DjangoNamedExpressionImpl && child.getFirstChild() != null
          && !processor.processVariableDeclaration(child.getFirstChild().getText(), child, this)) {
        // A false from the processor ends the walk early and is passed back to the caller.
        return false;
      }
    }
    return true;
  }

  /** The type of the first value, when it is a plain variable or member. */
  @Override
  public PyType computeVariableType() {
    // Only the first argument with a last child is typed; later arguments are never looked at.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof DjangoNamedExpressionImpl && child.getLastChild() != null) {
        PsiElement value = child.getLastChild();
        // A value with no reference of its own is looked through one level, to its last child.
        if (value.getReference() == null && value.getLastChild() != null) value = value.getLastChild();
        // A value without a TypedReference gives null.
        return value.getReference() instanceof TypedReference ? ((TypedReference)value.getReference()).resolveType() : null;
      }
    }
    return null;
  }
}
