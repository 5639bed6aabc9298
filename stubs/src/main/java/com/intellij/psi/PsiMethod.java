// Stand-in for the IDE host: a Java method in the PSI.
package com.intellij.psi;

public interface PsiMethod extends PsiNamedElement {
}
