// Stand-in for the IDE host (the Python plug-in): a run configuration that runs a Python interpreter in a module.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.PythonSdkType;
import com.intellij.util.PathMappingSettings;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<T>> implements RunConfiguration, CommandLinePatcher {
  private final Module myModule;

  protected AbstractPythonRunConfiguration(Module module) {
    myModule = module;
  }

  public Module getModule() {
    return myModule;
  }

  @Override
  public Project getProject() {
    return myModule.getProject();
  }

  public Sdk getSdk() {
    return PythonSdkType.findPythonSdk(myModule);
  }

  public abstract String getWorkingDirectory();

  @Override
  public void patchCommandLine(GeneralCommandLine commandLine) {
  }

  public PathMappingSettings getMappingSettings() {
    return null;
  }
}
