/*
 * Element type for Cython parameter lists, reusing Python's parameter-list stub handling while
 * producing CythonParameterList PSI.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.cython.psi.CythonParameterList;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.impl.stubs.PyParameterListElementType;
import com.jetbrains.python.psi.stubs.PyParameterListStub;

import org.jetbrains.annotations.NotNull;

/**
 * CythonParameterList element type.
 * Simply add Cython-specific language hooks.
 */
public class CythonParameterListElementType extends PyParameterListElementType {
  public CythonParameterListElementType() {
    super("CYTHON_PARAMETER_LIST");
  }

  @Override
  public PsiElement createElement(@NotNull final ASTNode node) {
    // A parsed node and a stub both yield CythonParameterList, so Cython parameter-list behaviour
    // holds whether the list came from parsing or from a stub.
    return new CythonParameterList(node);
  }

  @Override
  public PyParameterList createPsi(final PyParameterListStub stub) {
    return new CythonParameterList(stub);
  }

  @Override
  protected IStubElementType getStubElementType() {
    // Returns the shared PARAMETER_LIST constant, the single instance registered in
    // CythonElementTypes.
    return CythonElementTypes.PARAMETER_LIST;
  }
}
