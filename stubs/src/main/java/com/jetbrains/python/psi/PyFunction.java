// Stand-in for the IDE host (the Python plug-in): a Python function.
package com.jetbrains.python.psi;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public interface PyFunction extends PsiElement, Navigatable {
}
