// Stand-in for the IDE host (the Python plug-in): a named parameter node of a parsed syntax tree ("a", "b=1", "*args", "**kw").
package com.jetbrains.python.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyNamedParameter;

public class PyNamedParameterImpl extends ASTWrapperPsiElement implements PyNamedParameter {
  public PyNamedParameterImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    ASTNode name = getNode().findChildByType(PyTokenTypes.IDENTIFIER);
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
