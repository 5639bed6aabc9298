// Stand-in for the IDE host (the Python plug-in): the index of Python classes by name (no index here: nothing found).
package com.jetbrains.python.psi.stubs;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyClass;

public class PyClassNameIndex {
  public static java.util.Collection<PyClass> find(String name, Project project, boolean includeNonProjectItems) {
    return java.util.List.of();
  }

  public static PyClass findClass(String qualifiedName, Project project) {
    return null;
  }
}
