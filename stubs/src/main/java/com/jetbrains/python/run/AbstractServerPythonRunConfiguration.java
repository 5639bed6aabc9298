// Stand-in for the IDE host (the Python plug-in): a run configuration of a Python web server, with its settings kept in the element.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServerPythonRunConfiguration<T extends AbstractServerPythonRunConfiguration<T>> extends AbstractPythonRunConfiguration<T> {
  private String myWorkingDirectory = "";
  private boolean myLaunchJavascriptDebugger;

  protected AbstractServerPythonRunConfiguration(String name, RunConfigurationModule module, ConfigurationFactory factory) {
    super(name, module, factory);
  }

  @Override
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  public boolean isLaunchJavascriptDebugger() {
    return myLaunchJavascriptDebugger;
  }

  public void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger) {
    myLaunchJavascriptDebugger = launchJavascriptDebugger;
  }

  @Override
  public List<Module> getValidModules() {
    return new ArrayList<>(super.getValidModules());
  }

  /**
   * Gives null in this stub, though the platform's RunConfiguration contract requires a non-null
   * editor from getConfigurationEditor, which returns this value.
   */
  protected SettingsEditor<T> createConfigurationEditor() {
    return null;
  }

  public SettingsEditor<T> getConfigurationEditor() {
    return createConfigurationEditor();
  }

  protected void patchCommandLineForBuildout(GeneralCommandLine commandLine, String buildoutFolder) {
  }
}
