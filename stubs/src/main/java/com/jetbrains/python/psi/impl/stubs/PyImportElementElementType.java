// Stand-in for the IDE host (the Python plug-in): the node type of a ImportElement (Python's own get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.jetbrains.python.psi.PyImportElement;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyImportElementStub;

public class PyImportElementElementType extends PyStubElementType<PyImportElementStub, PyImportElement> {
  public PyImportElementElementType(String debugName) {
    super(debugName);
  }
}
