// Stand-in for the IDE host (the Python plug-in): a run configuration that runs a Python interpreter in a module.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.PythonSdkType;
import com.intellij.util.PathMappingSettings;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<T>> extends ModuleBasedConfiguration
  implements RunConfiguration, CommandLinePatcher {
  private final Module myModule;
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  private String myInterpreterOptions = "";
  private String myInterpreterPath;

  protected AbstractPythonRunConfiguration(Module module) {
    myModule = module;
  }

  /** The older form: a named configuration of a factory, in the module chosen in its configuration module. */
  protected AbstractPythonRunConfiguration(String name, RunConfigurationModule module, ConfigurationFactory factory) {
    super(name, module, factory);
    myModule = null;
  }

  public Module getModule() {
    return myModule != null ? myModule : getConfigurationModule().getModule();
  }

  @Override
  public Project getProject() {
    return myModule != null ? myModule.getProject() : super.getProject();
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public void setUnbufferedEnv() {
    myEnvs.put("PYTHONUNBUFFERED", "1");
  }

  public String getInterpreterOptions() {
    return myInterpreterOptions;
  }

  public void setInterpreterOptions(String interpreterOptions) {
    myInterpreterOptions = interpreterOptions;
  }

  /** The chosen interpreter, else the module's. */
  public String getInterpreterPath() {
    if (myInterpreterPath != null) return myInterpreterPath;
    Sdk sdk = getModule() != null ? getSdk() : null;
    return sdk != null ? sdk.getHomePath() : null;
  }

  /** The older name of the interpreter's path. */
  public String getSdkHome() {
    return getInterpreterPath();
  }

  public void setInterpreterPath(String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  public Sdk getSdk() {
    return PythonSdkType.findPythonSdk(getModule());
  }

  public abstract String getWorkingDirectory();

  @Override
  public void patchCommandLine(GeneralCommandLine commandLine) {
  }

  public PathMappingSettings getMappingSettings() {
    return null;
  }

  /** Copies the common settings from one holder to another (the editor's form and the configuration). */
  public static void copyParams(AbstractPythonRunConfigurationParams source, AbstractPythonRunConfigurationParams target) {
  }
}
