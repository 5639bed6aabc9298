// Stand-in for the IDE host (the Python plug-in): the standard library's types.
package com.jetbrains.python.codeInsight.stdlib;

import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

public class PyStdlibTypeProvider {
  /** The value type an enum class takes from a mix-in data type (int, str, ...): none known here. */
  public static PyType getEnumMixinValueType(PyClass enumClass, TypeEvalContext context) {
    return null;
  }
}
