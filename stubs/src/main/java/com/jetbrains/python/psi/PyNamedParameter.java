// Stand-in for the IDE host (the Python plug-in): a named parameter of a function.
package com.jetbrains.python.psi;

public interface PyNamedParameter extends PyParameter {
  String getName();

  /** "*args" */
  default boolean isPositionalContainer() {
    return false;
  }

  /** "**kwargs" */
  default boolean isKeywordContainer() {
    return false;
  }
}
