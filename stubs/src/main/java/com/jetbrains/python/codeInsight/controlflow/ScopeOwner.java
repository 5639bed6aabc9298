// Stand-in for the IDE host (the Python plug-in): an element that owns a scope of names (file, class, function).
package com.jetbrains.python.codeInsight.controlflow;

import com.intellij.psi.PsiElement;

public interface ScopeOwner extends PsiElement {
}
