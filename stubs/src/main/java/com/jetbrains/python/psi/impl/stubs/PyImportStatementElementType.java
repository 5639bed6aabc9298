// Stand-in for the IDE host (the Python plug-in): the node type of a ImportStatement (Python's own get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.jetbrains.python.psi.PyImportStatement;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyImportStatementStub;

public class PyImportStatementElementType extends PyStubElementType<PyImportStatementStub, PyImportStatement> {
  public PyImportStatementElementType(String debugName) {
    super(debugName);
  }
}
