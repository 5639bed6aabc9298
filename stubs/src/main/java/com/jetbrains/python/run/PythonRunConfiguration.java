// Stand-in for the IDE host (the Python plug-in): a run configuration of a Python script.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class PythonRunConfiguration implements RunConfiguration {
  private final Module myModule;
  private String myScriptName;
  private String myWorkingDirectory;
  private boolean myShowCommandLineAfterwards;

  public PythonRunConfiguration(Module module) {
    myModule = module;
  }

  @Override
  public String getName() {
    return myScriptName == null ? "Python" : new java.io.File(myScriptName).getName();
  }

  @Override
  public Project getProject() {
    return myModule.getProject();
  }

  public Module getModule() { return myModule; }
  public String getScriptName() { return myScriptName; }
  public void setScriptName(String scriptName) { myScriptName = scriptName; }
  public String getWorkingDirectory() { return myWorkingDirectory; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }
  public boolean isShowCommandLineAfterwards() { return myShowCommandLineAfterwards; }
  public void setShowCommandLineAfterwards(boolean value) { myShowCommandLineAfterwards = value; }
}
