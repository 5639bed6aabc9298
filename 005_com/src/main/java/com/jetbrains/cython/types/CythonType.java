package com.jetbrains.cython.types;

import com.jetbrains.python.psi.types.PyType;

/**
 * A type of Cython's C level (builtin C types, structs, cdef classes and functions).
 */
public interface CythonType extends PyType {
}
