// Stand-in for the IDE host (the Python plug-in): makes Python run configurations and adds them to the project.
package com.jetbrains.python.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;

public class PyRunConfigurationFactory {
  public static PyRunConfigurationFactory getInstance() {
    return ApplicationManager.getApplication().getService(PyRunConfigurationFactory.class);
  }

  /** Makes a configuration of the factory for the module, named after the module, and adds it to the project. */
  public RunnerAndConfigurationSettings createRunConfiguration(Module module, ConfigurationFactory factory) {
    RunManager runManager = RunManager.getInstance(module.getProject());
    RunnerAndConfigurationSettings settings = runManager.createConfiguration(factory);
    if (settings.getConfiguration() instanceof ModuleBasedConfiguration configuration) {
      configuration.setName(module.getName());
      configuration.setModule(module);
    }
    runManager.addConfiguration(settings, false);
    return settings;
  }

  public PythonRunConfiguration createPythonScriptRunConfiguration(Module module, String scriptPath) {
    PythonRunConfiguration configuration = new PythonRunConfiguration(module);
    configuration.setScriptName(scriptPath);
    RunManager.getInstance(module.getProject()).addConfiguration(configuration);
    return configuration;
  }
}
