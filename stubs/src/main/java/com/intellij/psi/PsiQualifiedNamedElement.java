// Stand-in for the IDE host: a PSI element with a qualified name (a class or package).
package com.intellij.psi;

public interface PsiQualifiedNamedElement extends PsiNamedElement {
  String getQualifiedName();
}
