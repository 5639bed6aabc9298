// Stand-in for the IDE host (the Python plug-in): the node type of a Class (Python's own get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyClassStub;

public class PyClassElementType extends PyStubElementType<PyClassStub, PyClass> {
  public PyClassElementType(String debugName) {
    super(debugName);
  }
}
