// Stand-in for the IDE host (the Python plug-in): a Python run configuration.
package com.jetbrains.python.run;

import com.intellij.util.PathMappingSettings;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<T>> {
  public PathMappingSettings getMappingSettings() {
    return null;
  }
}
