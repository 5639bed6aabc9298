package com.jetbrains.cython.psi;

import com.jetbrains.python.psi.PyElementVisitor;

/**
 * Visits Cython's own elements as well as Python's.
 */
public class CythonElementVisitor extends PyElementVisitor {
  public void visitCythonVariableList(CythonVariableList node) {
    visitPyElement(node);
  }

  public void visitCythonVariable(CythonVariable node) {
    visitPyElement(node);
  }
}
