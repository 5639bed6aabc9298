package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cython.types.CythonStructType;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyElementImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "struct" or "union" declaration; its fields are the variables declared in its body.
 */
public class CythonStructOrUnion extends PyElementImpl implements CythonNamedElement, PyStatement, PyTypedElement {
  public CythonStructOrUnion(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public CythonNameDecl getNameDecl() {
    return findChildByClass(CythonNameDecl.class);
  }

  @Override
  public String getName() {
    final ASTNode nameNode = CythonPsiUtil.getNameNode(this);
    return nameNode != null ? nameNode.getText() : null;
  }

  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    return CythonPsiUtil.setName(this, name);
  }

  /**
   * Declared without a body ("cdef struct S").
   */
  @Override
  public boolean isForwardDeclaration() {
    return findChildByClass(PyStatementList.class) == null;
  }

  public List<CythonVariable> getFields() {
    final List<CythonVariable> fields = new ArrayList<CythonVariable>();
    final PyStatementList body = findChildByClass(PyStatementList.class);
    if (body != null) {
      for (PyStatement statement : body.getStatements()) {
        if (statement instanceof CythonVariableList) {
          fields.addAll(((CythonVariableList)statement).getVariables());
        }
      }
    }
    return fields;
  }

  @Override
  public PyType getType(TypeEvalContext context) {
    return new CythonStructType(this);
  }
}
