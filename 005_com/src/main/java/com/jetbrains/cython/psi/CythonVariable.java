package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

/**
 * One declared C variable (or struct field, or enum item) of a declaration list.
 */
public class CythonVariable extends CythonNamedElementImpl implements PyTypedElement {
  public CythonVariable(ASTNode node) {
    super(node);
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
