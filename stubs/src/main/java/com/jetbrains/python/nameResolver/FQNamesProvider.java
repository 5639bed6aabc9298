// Stand-in for the IDE host (the Python plug-in): a set of fully qualified Python names (functions or classes).
package com.jetbrains.python.nameResolver;

public interface FQNamesProvider {
  String[] getNames();

  boolean isClass();
}
