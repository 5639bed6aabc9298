// Stand-in for the IDE host (the Python plug-in): a named parameter node of a parsed syntax tree ("a", "b=1", "*args", "**kw").
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyNamedParameter;

public class PyNamedParameterImpl extends PyElementImpl implements PyNamedParameter, com.jetbrains.python.psi.PyTypedElement {
  public PyNamedParameterImpl(ASTNode node) {
    super(node);
  }

  public PyNamedParameterImpl(com.jetbrains.python.psi.stubs.PyNamedParameterStub stub, com.intellij.psi.stubs.IStubElementType nodeType) {
    super(null);
  }

  /** The node of the parameter's name. */
  protected ASTNode getNameIdentifierNode() {
    return getNode().findChildByType(PyTokenTypes.IDENTIFIER);
  }

  @Override
  public String getName() {
    ASTNode name = getNameIdentifierNode();
    return name == null ? null : name.getText();
  }

  @Override
  public boolean hasDefaultValue() {
    return getNode().findChildByType(PyTokenTypes.EQ) != null;
  }

  @Override
  public boolean isPositionalContainer() {
    return getNode().getFirstChildNode() != null && getNode().getFirstChildNode().getElementType() == PyTokenTypes.MULT;
  }

  @Override
  public boolean isKeywordContainer() {
    return getNode().getFirstChildNode() != null && getNode().getFirstChildNode().getElementType() == PyTokenTypes.EXP;
  }
}
