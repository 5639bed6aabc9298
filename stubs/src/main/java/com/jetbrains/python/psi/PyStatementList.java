// Stand-in for the IDE host (the Python plug-in): the statements of a suite.
package com.jetbrains.python.psi;

public interface PyStatementList extends PyElement {
  /** The statements of the suite (the children that are statements). */
  default PyStatement[] getStatements() {
    java.util.List<PyStatement> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyStatement) result.add((PyStatement)child);
    }
    return result.toArray(new PyStatement[0]);
  }
}
