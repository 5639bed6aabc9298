// Stand-in for the IDE host (the Python plug-in): the type of a class or of its instances.
package com.jetbrains.python.psi.types;

import com.jetbrains.python.psi.PyClass;

public class PyClassTypeImpl implements PyClassType {
  private final PyClass myClass;
  private final boolean myIsDefinition;

  public PyClassTypeImpl(PyClass source, boolean isDefinition) {
    myClass = source;
    myIsDefinition = isDefinition;
  }

  @Override public PyClass getPyClass() { return myClass; }
  @Override public boolean isDefinition() { return myIsDefinition; }
  @Override public String getName() { return myClass.getName(); }

  @Override
  public String toString() {
    return (myIsDefinition ? "class " : "") + myClass.getQualifiedName();
  }
}
