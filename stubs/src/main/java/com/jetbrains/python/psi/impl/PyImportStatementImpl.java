// Stand-in for the IDE host (the Python plug-in): an import statement node of a parsed syntax tree.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.stubs.PyImportStatementStub;

public class PyImportStatementImpl extends PyElementImpl implements PyImportStatement {
  public PyImportStatementImpl(ASTNode node) {
    super(node);
  }

  public PyImportStatementImpl(PyImportStatementStub stub, IStubElementType nodeType) {
    super(null);
  }
}
