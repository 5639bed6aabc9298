package com.jetbrains.cython.psi;

import com.jetbrains.python.psi.PyElement;

import org.jetbrains.annotations.Nullable;

/**
 * An element that a C declaration names: its name comes from its name declarator.
 */
public interface CythonNamedElement extends PyElement, com.intellij.psi.PsiNamedElement {
  @Override
  String getName();

  @Nullable
  CythonNameDecl getNameDecl();

  /**
   * Whether this is a declaration without a body, completed elsewhere.
   */
  boolean isForwardDeclaration();
}
