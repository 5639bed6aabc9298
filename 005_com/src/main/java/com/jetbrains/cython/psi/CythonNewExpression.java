/*
 * Represents a Cython new expression as a Python expression node. It reports no type: getType
 * always returns null, whatever the context.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;

public class CythonNewExpression extends PyElementImpl implements PyExpression {
  public CythonNewExpression(ASTNode node) {
    super(node);
  }

  @Override
  public PyType getType(@NotNull TypeEvalContext context) {
    return null;
  }
}
