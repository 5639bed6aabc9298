package com.jetbrains.cython.psi;

import com.jetbrains.python.psi.PyTypedElement;

/**
 * The base type of a C declaration ("unsigned long", "MyStruct", "(int *)"); its type is the declared base type.
 */
public interface CythonBaseTypeDecl extends PyTypedElement {
}
