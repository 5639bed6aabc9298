// Stand-in for the IDE host (the Python plug-in): a run configuration of a Python script.
package com.jetbrains.python.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class PythonRunConfiguration extends AbstractPythonRunConfiguration<PythonRunConfiguration>
  implements PythonRunConfigurationParams, AbstractPythonRunConfigurationParams {
  private final Module myModule;
  private String myScriptName;
  private String myWorkingDirectory;
  private boolean myShowCommandLineAfterwards;

  public PythonRunConfiguration(Module module) {
    super(module);
    myModule = module;
  }

  /**
   * Named after the script's file, "/x/run.py" giving "run.py", else "Python"; unlike the
   * platform, a name set through setName is ignored.
   */
  @Override
  public String getName() {
    return myScriptName == null ? "Python" : new java.io.File(myScriptName).getName();
  }

  @Override
  public Project getProject() {
    return myModule.getProject();
  }

  /**
   * Gives null in this stub, while the platform's RunConfiguration requires a non-null editor.
   */
  @Override
  public com.intellij.openapi.options.SettingsEditor<PythonRunConfiguration> getConfigurationEditor() {
    return null;
  }

  /** Runs the script with its arguments in the working folder (the project's folder when none is set). */
  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return new PythonCommandLineState(this, environment) {
      @Override
      protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
        commandLine.getParametersList().getParamsGroup(GROUP_SCRIPT).addParameter(myScriptName);
        commandLine.setWorkDirectory(myWorkingDirectory != null ? myWorkingDirectory : getProject().getBasePath());
      }
    };
  }

  @Override
  public AbstractPythonRunConfigurationParams getBaseParams() { return this; }

  public Module getModule() { return myModule; }
  public String getScriptName() { return myScriptName; }
  public void setScriptName(String scriptName) { myScriptName = scriptName; }
  public String getWorkingDirectory() { return myWorkingDirectory; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }
  public boolean isShowCommandLineAfterwards() { return myShowCommandLineAfterwards; }
  public void setShowCommandLineAfterwards(boolean value) { myShowCommandLineAfterwards = value; }
}
