// Stand-in for the IDE host (the Python plug-in): the node type of a ParameterList (Python's own get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.jetbrains.python.psi.PyParameterList;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyParameterListStub;

public class PyParameterListElementType extends PyStubElementType<PyParameterListStub, PyParameterList> {
  public PyParameterListElementType(String debugName) {
    super(debugName);
  }
}
