// Stand-in for the IDE host (the Python plug-in): an expression with an optional qualifier ("a.b").
package com.jetbrains.python.psi;

public interface PyQualifiedExpression extends PyExpression {
  PyExpression getQualifier();

  /** The name after the qualifier, "b" in "a.b". */
  default String getReferencedName() {
    String text = getText();
    return text == null ? null : text.substring(text.lastIndexOf('.') + 1).trim();
  }
}
