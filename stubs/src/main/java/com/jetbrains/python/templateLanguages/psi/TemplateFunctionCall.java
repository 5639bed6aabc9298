// Stand-in for the IDE host (the Python plug-in): a function call in a template.
package com.jetbrains.python.templateLanguages.psi;

import com.intellij.psi.PsiElement;

public interface TemplateFunctionCall extends PsiElement {
  PsiElement getCallee();
}
