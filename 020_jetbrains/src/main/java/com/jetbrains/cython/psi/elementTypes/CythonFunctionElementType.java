/*
 * Element type for Cython function declarations, reusing Python's function stub handling and
 * producing CythonFunction PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.stubs.PyFunctionElementType;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

import org.jetbrains.annotations.NotNull;

/**
 * CythonFunction element type.
 * Simply add Cython-specific language hooks.
 */
public class CythonFunctionElementType extends PyFunctionElementType {
  public CythonFunctionElementType() {
    super("CYTHON_FUNCTION_DECLARATION");
  }

  @Override
  public PsiElement createElement(@NotNull final ASTNode node) {
    // Same PSI class for parsed nodes and for elements rebuilt from stubs in createPsi, so Cython
    // function behaviour does not depend on how the element was loaded.
    return new CythonFunction(node);
  }

  @Override
  public PyFunction createPsi(final PyFunctionStub stub) {
    return new CythonFunction(stub);
  }

  @Override
  protected IStubElementType getStubElementType() {
    // Points at the shared FUNCTION_DECLARATION constant rather than this instance.
    return CythonElementTypes.FUNCTION_DECLARATION;
  }
}
