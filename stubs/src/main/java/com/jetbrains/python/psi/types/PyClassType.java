// Stand-in for the IDE host (the Python plug-in): the type of a class or of its instances.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public interface PyClassType extends PyType {
  PyClass getPyClass();

  /** The qualified name of the class. */
  default String getClassQName() {
    PyClass pyClass = getPyClass();
    return pyClass == null ? null : pyClass.getQualifiedName();
  }

  /** Whether the type is the class itself rather than its instances. */
  boolean isDefinition();

  /** The type of the class's instances. */
  default PyClassType toInstance() {
    return isDefinition() ? new PyClassTypeImpl(getPyClass(), false) : this;
  }

  /** Data that providers attached to the type. */
  default <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return null;
  }
}
