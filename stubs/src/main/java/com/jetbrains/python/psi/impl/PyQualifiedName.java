// Stand-in for the IDE host (the Python plug-in, older API): a dotted name; the newer QualifiedName is one.
package com.jetbrains.python.psi.impl;

import com.intellij.psi.util.QualifiedName;

import java.util.List;

public abstract class PyQualifiedName {
  public static PyQualifiedName fromDottedString(String dotted) {
    return QualifiedName.fromDottedString(dotted);
  }

  public static PyQualifiedName fromComponents(java.util.Collection<String> components) {
    return QualifiedName.fromComponents(new java.util.ArrayList<>(components));
  }

  public static PyQualifiedName fromComponents(String... components) {
    return QualifiedName.fromComponents(components);
  }

  public abstract List<String> getComponents();

  public abstract String getLastComponent();

  public abstract int getComponentCount();

  public abstract boolean endsWith(String suffix);

  public abstract PyQualifiedName removeLastComponent();

  /** The name with one more component at its end. */
  public PyQualifiedName append(String name) {
    List<String> components = new java.util.ArrayList<>(getComponents());
    components.add(name);
    return QualifiedName.fromComponents(components);
  }
}
