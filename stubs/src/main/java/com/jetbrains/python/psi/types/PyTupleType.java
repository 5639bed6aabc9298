// Stand-in for the IDE host (the Python plug-in): the type of a tuple with the types of its elements.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.impl.PyBuiltinCache;

import java.util.ArrayList;
import java.util.List;

public class PyTupleType extends PyClassTypeImpl {
  private final List<PyType> myElementTypes;

  public PyTupleType(PyClass tupleClass, List<PyType> elementTypes) {
    super(tupleClass, false);
    myElementTypes = elementTypes;
  }

  /** The tuple of these element types, or null without the builtins' tuple class (none here). */
  public static PyTupleType create(PsiElement anchor, List<? extends PyType> elementTypes) {
    PyClassType tuple = PyBuiltinCache.getInstance(anchor).getObjectType("tuple");
    return tuple == null ? null : new PyTupleType(tuple.getPyClass(), new ArrayList<>(elementTypes));
  }

  public List<PyType> getElementTypes() {
    return myElementTypes;
  }
}
