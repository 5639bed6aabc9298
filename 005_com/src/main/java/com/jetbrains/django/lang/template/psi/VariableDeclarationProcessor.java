package com.jetbrains.django.lang.template.psi;

import com.intellij.psi.PsiElement;

/**
 * Is told each variable that a declaring tag declares; returning false ends the walk.
 */
public interface VariableDeclarationProcessor {
  boolean processVariableDeclaration(String name, PsiElement target, VariableDeclaringTag tag);

  /** The name looked for, or null when every declaration is wanted. */
  String getTargetName();
}
