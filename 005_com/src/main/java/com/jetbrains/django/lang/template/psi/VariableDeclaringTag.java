package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.types.PyType;
import org.jetbrains.annotations.Nullable;

/**
 * A template tag that declares variables for the template after it ({% for %}, {% with %}).
 */
public interface VariableDeclaringTag extends PsiElement {
  /** Tells the processor each declared name with its target; false when the processor ended the walk. */
  boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean inScope);

  /** The type of the declared variables, or null when it is not known. */
  @Nullable
  PyType computeVariableType();
}
