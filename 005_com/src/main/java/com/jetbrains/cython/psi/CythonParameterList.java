package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.psi.impl.PyParameterListImpl;
import com.jetbrains.python.psi.stubs.PyParameterListStub;

/**
 * The parameters of a def, cdef or cpdef function (C-typed ones, too).
 */
public class CythonParameterList extends PyParameterListImpl {
  public CythonParameterList(ASTNode node) {
    super(node);
  }

  public CythonParameterList(PyParameterListStub stub) {
    super(stub, CythonElementTypes.PARAMETER_LIST);
  }
}
