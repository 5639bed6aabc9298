// Stand-in for the IDE host: an SDK (here a Python interpreter).
package com.intellij.openapi.projectRoots;

public interface Sdk {
  String getName();

  String getHomePath();
}
