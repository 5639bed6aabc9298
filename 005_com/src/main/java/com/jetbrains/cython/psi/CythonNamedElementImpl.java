/*
 * Gives C declarations the name held by their nested name declarator, and delegates both name
 * lookup and renaming to the shared utility so that every subclass handles names the same way.
 * Subclasses supply only the forward-declaration test.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.impl.PyElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The declarations that their name declarator names (properties, variables, enums, structs and unions).
 */
public abstract class CythonNamedElementImpl extends PyElementImpl implements CythonNamedElement {
  public CythonNamedElementImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    // Only the first declarator child is used; when there is none, the result is null and getName
    // is null too.
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public String getName() {
    final ASTNode nameNode = CythonPsiUtil.getNameNode(this);
    return nameNode != null ? nameNode.getText() : null;
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }
}
