// Stand-in for the IDE host (the Python plug-in): the parameters of a function.
package com.jetbrains.python.psi;

public interface PyParameterList extends PyElement {
  default PyParameter[] getParameters() {
    return new PyParameter[0];
  }

  /** Whether a parameter takes the remaining keyword arguments ("**kwargs"). */
  default boolean hasKeywordContainer() {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter && ((PyNamedParameter)parameter).isKeywordContainer()) return true;
    }
    return false;
  }

  /** Whether a parameter takes the remaining positional arguments ("*args"). */
  default boolean hasPositionalContainer() {
    for (PyParameter parameter : getParameters()) {
      if (parameter instanceof PyNamedParameter && ((PyNamedParameter)parameter).isPositionalContainer()) return true;
    }
    return false;
  }
}
