// Stand-in for the IDE host (the Python plug-in): the implementation of a class over its syntax tree node.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.stubs.PyClassStub;

public class PyClassImpl extends PyElementImpl implements PyClass {
  public PyClassImpl(ASTNode node) {
    super(node);
  }

  public PyClassImpl(PyClassStub stub, IStubElementType nodeType) {
    // The stub argument is ignored and the node is null, so getName gives null.
    super(null);
  }

  @Override
  public ASTNode getNameNode() {
    return getNode() == null ? null : getNode().findChildByType(PyTokenTypes.IDENTIFIER);
  }

  @Override
  public String getName() {
    ASTNode name = getNameNode();
    return name == null ? null : name.getText();
  }

  @Override
  public String getQualifiedName() {
    // Gives the bare class name, where the plug-in gives the dotted name with the module, such as
    // pkg.mod.Cls.
    return getName();
  }

  /** The targets assigned in the class body. */
  @Override
  public java.util.List<com.jetbrains.python.psi.PyTargetExpression> getClassAttributes() {
    java.util.List<com.jetbrains.python.psi.PyTargetExpression> result = new java.util.ArrayList<>();
    PyStatementList body = getStatementList();
    if (body == null) return result;
    for (com.intellij.psi.PsiElement statement = body.getFirstChild(); statement != null; statement = statement.getNextSibling()) {
      for (com.intellij.psi.PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof com.jetbrains.python.psi.PyTargetExpression) result.add((com.jetbrains.python.psi.PyTargetExpression)child);
      }
    }
    return result;
  }

  @Override
  public PyStatementList getStatementList() {
    return findChildByClass(PyStatementList.class);
  }
}
