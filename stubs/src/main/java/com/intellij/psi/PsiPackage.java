// Stand-in for the IDE host: a Java package in the PSI.
package com.intellij.psi;

public interface PsiPackage extends PsiQualifiedNamedElement {
}
