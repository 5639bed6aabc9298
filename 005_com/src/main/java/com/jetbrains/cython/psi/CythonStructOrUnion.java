/*
 * Models a struct or union whose fields are the variables of the declaration lists placed directly
 * in its body, and whose type is a struct type built around the element itself. A declaration
 * without a body counts as a forward declaration and has no fields.
 */
package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.types.CythonStructType;
import com.jetbrains.python.psi.PyStatement;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;


/**
 * A "struct" or "union" declaration; its fields are the variables declared in its body.
 */
public class CythonStructOrUnion extends CythonNamedElementImpl implements PyStatement, PyTypedElement {
  public CythonStructOrUnion(ASTNode node) {
    super(node);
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
      // Only direct statements of the body are read, so a declaration list nested any deeper adds
      // no fields.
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
