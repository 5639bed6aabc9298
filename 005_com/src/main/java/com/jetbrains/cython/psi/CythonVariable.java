package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One declared C variable (or struct field, or enum item) of a declaration list.
 */
public class CythonVariable extends PyElementImpl implements CythonNamedElement, PyTypedElement {
  public CythonVariable(ASTNode node) {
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

  /**
   * The base type of the declaration list, as this variable's declarator wraps it.
   */
  @Override
  public PyType getType(TypeEvalContext context) {
    final PsiElement parent = getParent();
    final CythonNameDecl nameDecl = getNameDecl();
    if (parent instanceof CythonVariableList && nameDecl != null) {
      return nameDecl.wrapBaseType(((CythonVariableList)parent).getType(context));
    }
    return null;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof CythonElementVisitor) {
      ((CythonElementVisitor)visitor).visitCythonVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
