// Stand-in for the IDE host (the Python plug-in): the node type of a Python element that may stand on a stub; it makes the
// element's PSI from its node (none for Python's own elements here) or from its stub.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.PythonLanguage;

public class PyStubElementType<StubT, PsiT extends PsiElement> extends IStubElementType {
  public PyStubElementType(String debugName) {
    super(debugName, PythonLanguage.INSTANCE);
  }

  public PsiElement createElement(ASTNode node) {
    return null;
  }

  public PsiT createPsi(StubT stub) {
    return null;
  }

  protected IStubElementType getStubElementType() {
    return this;
  }
}
