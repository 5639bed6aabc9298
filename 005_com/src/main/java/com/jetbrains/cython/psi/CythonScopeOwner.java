package com.jetbrains.cython.psi;

import java.util.List;

/**
 * An element whose body declares C names (a function, a class).
 */
public interface CythonScopeOwner {
  List<? extends CythonNamedElement> getCythonNamedElements();
}
