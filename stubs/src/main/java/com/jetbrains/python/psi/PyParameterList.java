// Stand-in for the IDE host (the Python plug-in): the parameters of a function.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  default PyParameter[] getParameters() {
    return new PyParameter[0];
  }
}
