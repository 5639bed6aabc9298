// Stand-in for the IDE host (the Python plug-in, older versions): a dotted name (the newer name is QualifiedName).
package com.jetbrains.python.psi.impl;

import java.util.Arrays;
import java.util.List;

public class PyQualifiedName {
  private final List<String> myComponents;

  private PyQualifiedName(List<String> components) {
    myComponents = components;
  }

  public static PyQualifiedName fromComponents(String... components) {
    return new PyQualifiedName(Arrays.asList(components));
  }

  public List<String> getComponents() {
    return myComponents;
  }

  @Override
  public String toString() {
    return String.join(".", myComponents);
  }
}
