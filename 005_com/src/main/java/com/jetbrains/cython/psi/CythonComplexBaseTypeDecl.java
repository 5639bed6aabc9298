package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

/**
 * A parenthesized base type with its abstract declarator, as in "(int *)" or a template argument type.
 */
public class CythonComplexBaseTypeDecl extends PyElementImpl implements CythonBaseTypeDecl {
  public CythonComplexBaseTypeDecl(ASTNode node) {
    super(node);
  }

  /** The type of the base type inside the parentheses. */
  @Override
  public PyType getType(TypeEvalContext context) {
    final CythonBaseTypeDecl inner = findChildByClass(CythonBaseTypeDecl.class);
    return inner != null ? inner.getType(context) : null;
  }
}
