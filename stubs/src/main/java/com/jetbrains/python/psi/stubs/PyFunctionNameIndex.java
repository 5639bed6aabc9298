// Stand-in for the IDE host (the Python plug-in): the index of Python functions by name (no index here: nothing found).
package com.jetbrains.python.psi.stubs;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.psi.PyFunction;

import java.util.Collection;
import java.util.List;

public class PyFunctionNameIndex {
  public static Collection<PyFunction> find(String name, Project project) {
    return List.of();
  }

  public static Collection<PyFunction> find(String name, Project project, com.intellij.psi.search.GlobalSearchScope scope) {
    return List.of();
  }
}
