// Stand-in for the IDE host (the Python plug-in): the target of an assignment.
package com.jetbrains.python.psi;

public interface PyTargetExpression extends PyExpression {
  String getName();

  /** The name of the callee when the assigned value is a call, e.g. "Column" for "x = Column(...)". */
  com.intellij.psi.util.QualifiedName getCalleeName();

  PyExpression findAssignedValue();

  /** The class whose body holds the assignment. */
  default PyClass getContainingClass() {
    return com.intellij.psi.util.PsiTreeUtil.getParentOfType(this, PyClass.class);
  }
}
