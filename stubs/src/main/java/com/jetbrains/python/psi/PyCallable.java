// Stand-in for the IDE host (the Python plug-in): a function or class that can be called.
package com.jetbrains.python.psi;

public interface PyCallable extends PyElement, Callable {
  /** The callable as a method of a class, or null when it is no method. */
  default PyFunction asMethod() {
    return null;
  }
}
