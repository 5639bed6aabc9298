// Stand-in for the IDE host (the Python plug-in): makes Python run configurations and adds them to the project.
package com.jetbrains.python.run;

import com.intellij.execution.RunManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;

public class PyRunConfigurationFactory {
  public static PyRunConfigurationFactory getInstance() {
    return ApplicationManager.getApplication().getService(PyRunConfigurationFactory.class);
  }

  public PythonRunConfiguration createPythonScriptRunConfiguration(Module module, String scriptPath) {
    PythonRunConfiguration configuration = new PythonRunConfiguration(module);
    configuration.setScriptName(scriptPath);
    RunManager.getInstance(module.getProject()).addConfiguration(configuration);
    return configuration;
  }
}
