// Stand-in for the IDE host (the Python plug-in): the type of a tuple, by its element types.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiElement;

import java.util.List;

public class PyTupleType implements PyType {
  private final PsiElement myAnchor;
  private final List<PyType> myElementTypes;

  public PyTupleType(PsiElement anchor, List<PyType> elementTypes) {
    myAnchor = anchor;
    myElementTypes = elementTypes;
  }

  public static PyTupleType create(PsiElement anchor, List<PyType> elementTypes) {
    return new PyTupleType(anchor, elementTypes);
  }

  public List<PyType> getElementTypes() {
    return myElementTypes;
  }

  @Override
  public String getName() {
    return "tuple";
  }
}
