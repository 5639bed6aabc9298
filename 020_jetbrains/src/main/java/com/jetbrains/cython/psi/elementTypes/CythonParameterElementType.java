/*
 * Element type for Cython named parameters, reusing Python's named-parameter stub handling while
 * producing CythonNamedParameter PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonNamedParameter;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.impl.stubs.PyNamedParameterElementType;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;

import org.jetbrains.annotations.NotNull;

/**
 * CythonNamedParameter element type.
 * Simply add Cython-specific language hooks.
 */
public class CythonParameterElementType extends PyNamedParameterElementType {
  public CythonParameterElementType() {
    super("CYTHON_NAMED_PARAMETER");
  }

  @Override
  public PsiElement createElement(@NotNull final ASTNode node) {
    // Parsed nodes and stub-loaded elements both become CythonNamedParameter, keeping
    // Cython-specific parameter behaviour on either path.
    return new CythonNamedParameter(node);
  }

  @Override
  public PyNamedParameter createPsi(final PyNamedParameterStub stub) {
    return new CythonNamedParameter(stub);
  }

  @Override
  protected IStubElementType getStubElementType() {
    // Returns the NAMED_PARAMETER constant, which the PARAMETERS token set also lists next to
    // Python's own parameter kinds.
    return CythonElementTypes.NAMED_PARAMETER;
  }
}
