// Stand-in for the IDE host (the Python plug-in): checks against the collections ABCs (no type inference here).
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public class PyABCUtil {
  public static boolean isSubclass(PyClass pyClass, String superClassName, boolean inherited) {
    return false;
  }
}
