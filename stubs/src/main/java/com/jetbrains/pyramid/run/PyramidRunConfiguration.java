// Stand-in for the Pyramid run configuration (no part holds it): serves a project from its .ini file.
package com.jetbrains.pyramid.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

public class PyramidRunConfiguration extends AbstractPythonRunConfiguration<PyramidRunConfiguration> {
  private final Project myProject;
  private String myConfFile;
  private String myWorkingDirectory;

  public PyramidRunConfiguration(Project project) {
    super((com.intellij.openapi.module.Module)null);
    myProject = project;
  }

  @Override public Project getProject() { return myProject; }
  public String getConfFile() { return myConfFile; }
  public void setConfFile(String confFile) { myConfFile = confFile; }
  @Override public String getWorkingDirectory() { return myWorkingDirectory; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }

  /**
   * Editor and run state are null here, unlike the real Pyramid configuration, so it offers no
   * editor and starts no process.
   */
  @Override
  public com.intellij.openapi.options.SettingsEditor<PyramidRunConfiguration> getConfigurationEditor() {
    return null;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return null;
  }
}
