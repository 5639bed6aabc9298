// Stand-in for the IDE host (the Python plug-in): a parameter of a function.
package com.jetbrains.python.psi;

public interface PyParameter extends PyElement {
  default String getName() {
    return null;
  }

  /** Whether the parameter is given a default value ("b=1"). */
  default boolean hasDefaultValue() {
    return false;
  }
}
