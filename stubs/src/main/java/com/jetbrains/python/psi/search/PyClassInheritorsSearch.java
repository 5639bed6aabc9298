// Stand-in for the IDE host (the Python plug-in): the search for subclasses of a class (no class index here: none found).
package com.jetbrains.python.psi.search;

import com.intellij.util.Processor;
import com.jetbrains.python.psi.PyClass;

import java.util.List;

public class PyClassInheritorsSearch {
  public static Query search(PyClass superClass, boolean checkDeepInheritance) {
    return new Query(List.of());
  }

  /** The classes found. */
  public static class Query {
    private final List<PyClass> myClasses;

    Query(List<PyClass> classes) {
      myClasses = classes;
    }

    public boolean forEach(Processor<? super PyClass> processor) {
      for (PyClass pyClass : myClasses) if (!processor.process(pyClass)) return false;
      return true;
    }
  }
}
