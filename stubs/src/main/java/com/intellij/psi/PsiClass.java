// Stand-in for the IDE host: a Java class in the PSI.
package com.intellij.psi;

public interface PsiClass extends PsiNamedElement {
  String getQualifiedName();

  boolean isAnnotationType();
}
