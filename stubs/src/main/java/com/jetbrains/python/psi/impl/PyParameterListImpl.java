// Stand-in for the IDE host (the Python plug-in): a parameter list node of a parsed syntax tree.
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

import java.util.ArrayList;
import java.util.List;

public class PyParameterListImpl extends ASTWrapperPsiElement implements PyParameterList {
  public PyParameterListImpl(ASTNode node) {
    super(node);
  }

  /**
   * Ignores the stub and wraps no node, unlike the real class, which is built from the stub.
   */
  public PyParameterListImpl(com.jetbrains.python.psi.stubs.PyParameterListStub stub, com.intellij.psi.stubs.IStubElementType nodeType) {
    super(null);
  }

  @Override
  public PyParameter[] getParameters() {
    List<PyParameter> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == PyElementTypes.NAMED_PARAMETER || child.getPsi() instanceof PyParameter) result.add((PyParameter)child.getPsi());
    }
    return result.toArray(new PyParameter[0]);
  }
}
