// Stand-in for the IDE host (the Python plug-in): the type of a collection class with the types of its elements.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyClass;

import java.util.List;

public class PyCollectionTypeImpl extends PyClassTypeImpl implements PyCollectionType {
  private final List<PyType> myElementTypes;

  public PyCollectionTypeImpl(PyClass source, boolean isDefinition, List<PyType> elementTypes) {
    super(source, isDefinition);
    myElementTypes = elementTypes;
  }

  public static PyCollectionTypeImpl createTypeByQName(Project project, String classQualifiedName, boolean isDefinition, PyType elementType) {
    PyClassTypeImpl type = PyClassTypeImpl.createTypeByQName(project, classQualifiedName, isDefinition);
    return type == null ? null : new PyCollectionTypeImpl(type.getPyClass(), isDefinition, java.util.Collections.singletonList(elementType));
  }

  public static PyCollectionTypeImpl createTypeByQName(com.intellij.psi.PsiElement anchor, String classQualifiedName, boolean isDefinition, List<PyType> elementTypes) {
    PyClassTypeImpl type = PyClassTypeImpl.createTypeByQName(anchor, classQualifiedName, isDefinition);
    return type == null ? null : new PyCollectionTypeImpl(type.getPyClass(), isDefinition, elementTypes);
  }

  public List<PyType> getElementTypes() {
    return myElementTypes;
  }

  /** The first element type (a list's, a set's or a dict's key type). */
  @Override
  public PyType getIteratedItemType() {
    return myElementTypes == null || myElementTypes.isEmpty() ? null : myElementTypes.get(0);
  }

  @Override
  public <T> PyCollectionTypeImpl withUserData(com.intellij.openapi.util.Key<T> key, T value) {
    super.withUserData(key, value);
    return this;
  }
}
