// Stand-in for the IDE host (the Python plug-in): a from-import statement node of a parsed syntax tree.
package com.jetbrains.python.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.python.psi.PyFromImportStatement;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.stubs.PyFromImportStatementStub;

public class PyFromImportStatementImpl extends PyElementImpl implements PyFromImportStatement {
  public PyFromImportStatementImpl(ASTNode node) {
    super(node);
  }

  public PyFromImportStatementImpl(PyFromImportStatementStub stub, IStubElementType nodeType) {
    super(null);
  }

  /** The module imported from: the first reference after "from". */
  @Override
  public PyReferenceExpression getImportSource() {
    return findChildByClass(PyReferenceExpression.class);
  }
}
