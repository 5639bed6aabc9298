package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.impl.PyElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "property name:" block of a cdef class, holding the property's __get__/__set__/__del__ functions.
 */
public class CythonProperty extends PyElementImpl implements CythonNamedElement, PyStatement {
  public CythonProperty(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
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

  @Override
  public boolean isForwardDeclaration() {
    return false;
  }

  @Nullable
  public PyClass getContainingClass() {
    return PsiTreeUtil.getParentOfType(this, PyClass.class);
  }
}
