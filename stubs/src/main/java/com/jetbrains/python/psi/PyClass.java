// Stand-in for the IDE host (the Python plug-in): a Python class.
package com.jetbrains.python.psi;

import java.util.List;

public interface PyClass extends PyElement {
  String getName();

  String getQualifiedName();

  List<PyClass> getAncestorClasses();

  List<PyTargetExpression> getClassAttributes();

  Property findProperty(String name, boolean inherited);
}
