// Stand-in for the IDE host: white space in a parsed file.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
