// Stand-in for the IDE host (the Python plug-in): the settings every Python run configuration has.
package com.jetbrains.python.run;

public interface AbstractPythonRunConfigurationParams {
  void setWorkingDirectory(String workingDirectory);
}
