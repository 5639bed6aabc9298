// Stand-in for the IDE host (the Python plug-in): a decorator of a function or class.
package com.jetbrains.python.psi;

import com.intellij.psi.util.QualifiedName;

public interface PyDecorator extends PyCallExpression {
  QualifiedName getQualifiedName();

  PyArgumentList getArgumentList();

  String getName();

  /** The function the decorator decorates. */
  default PyFunction getTarget() {
    return null;
  }
}
