// Stand-in for the IDE host (the Python plug-in): the settings of a Python script run configuration.
package com.jetbrains.python.run;

public interface PythonRunConfigurationParams {
  AbstractPythonRunConfigurationParams getBaseParams();
}
