// Stand-in for the IDE host (the Python plug-in): the node type of a function (Python's own functions get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.stubs.PyFunctionStub;

public class PyFunctionElementType extends com.jetbrains.python.psi.PyStubElementType<PyFunctionStub, PyFunction> {
  public PyFunctionElementType(String debugName) {
    super(debugName);
  }

  public PsiElement createElement(ASTNode node) {
    return null;
  }

  public PyFunction createPsi(PyFunctionStub stub) {
    return null;
  }

  protected IStubElementType getStubElementType() {
    return this;
  }
}
