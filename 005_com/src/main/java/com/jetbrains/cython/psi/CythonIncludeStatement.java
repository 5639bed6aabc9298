package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;

/**
 * An "include \"file.pxi\"" statement.
 */
public class CythonIncludeStatement extends PyElementImpl implements com.jetbrains.python.psi.PyStatement {
  public CythonIncludeStatement(ASTNode node) {
    super(node);
  }

  /** The string literal that names the included file, or null where the statement has none. */
  public PyStringLiteralExpression getArgument() {
    return findChildByClass(PyStringLiteralExpression.class);
  }

  /** The statement refers to the file its argument names. */
  @Override
  public PsiReference getReference() {
    return new CythonIncludeReference(this);
  }

  @Override
  public PsiReference[] getReferences() {
    return new PsiReference[]{getReference()};
  }
}
