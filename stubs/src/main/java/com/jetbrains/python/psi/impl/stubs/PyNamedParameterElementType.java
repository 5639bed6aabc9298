// Stand-in for the IDE host (the Python plug-in): the node type of a NamedParameter (Python's own get no PSI here).
package com.jetbrains.python.psi.impl.stubs;

import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyStubElementType;
import com.jetbrains.python.psi.stubs.PyNamedParameterStub;

public class PyNamedParameterElementType extends PyStubElementType<PyNamedParameterStub, PyNamedParameter> {
  public PyNamedParameterElementType(String debugName) {
    super(debugName);
  }
}
