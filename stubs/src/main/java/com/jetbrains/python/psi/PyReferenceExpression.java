// Stand-in for the IDE host (the Python plug-in): a name or qualified name used in an expression.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiReference;

public interface PyReferenceExpression extends PyExpression, PyQualifiedExpression {
  PyExpression getQualifier();

  /** The dotted name as written, e.g. "models.ForeignKey". */
  default com.intellij.psi.util.QualifiedName asQualifiedName() {
    return getText() == null ? null : com.intellij.psi.util.QualifiedName.fromDottedString(getText().trim());
  }

  String getReferencedName();

  PsiReference getReference();

  com.intellij.psi.PsiPolyVariantReference getReference(com.jetbrains.python.psi.resolve.PyResolveContext context);
}
