// Stand-in for the IDE host (the Python plug-in): the implementation of a function over its syntax tree node (no type
// inference here).
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.stubs.PyFunctionStub;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyFunctionImpl extends PyElementImpl implements PyFunction {
  public PyFunctionImpl(ASTNode node) {
    super(node);
  }

  public PyFunctionImpl(PyFunctionStub stub, IStubElementType nodeType) {
    super(null);
  }

  public PyType getReturnStatementType(TypeEvalContext context) {
    return null;
  }

  public ASTNode getNameNode() {
    return getNode() == null ? null : getNode().findChildByType(PyTokenTypes.IDENTIFIER);
  }

  @Override
  public String getName() {
    ASTNode name = getNameNode();
    return name == null ? null : name.getText();
  }

  /**
   * Renames nothing and returns the function itself, unlike the real plug-in, which writes the new
   * name into the tree.
   */
  public PsiElement setName(String name) throws IncorrectOperationException {
    return this;
  }

  @Override
  public String getQualifiedName() {
    PyClass containingClass = getContainingClass();
    return containingClass == null ? getName() : containingClass.getQualifiedName() + "." + getName();
  }

  /**
   * Gives null in this stub even for a decorated function, unlike the real plug-in, which returns
   * the decorator list.
   */
  @Override
  public PyDecoratorList getDecoratorList() {
    return null;
  }

  /** The class whose body holds the function directly. */
  @Override
  public PyClass getContainingClass() {
    PsiElement parent = getParent();
    PsiElement owner = parent instanceof PyStatementList ? parent.getParent() : null;
    return owner instanceof PyClass ? (PyClass)owner : null;
  }

  @Override
  public PyParameterList getParameterList() {
    return findChildByClass(PyParameterList.class);
  }

  public PyStatementList getStatementList() {
    return findChildByClass(PyStatementList.class);
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }
}
