// Stand-in for the IDE host (the Python plug-in): an extension of Python run configurations (registered as
// Pythonid.runConfigurationExtension): it patches the command line of the runs it is enabled for and joins their process.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public abstract class PythonRunConfigurationExtension {
  public static final ExtensionPointName<PythonRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("Pythonid.runConfigurationExtension");

  public abstract String getSerializationId();

  public void attachToProcess(AbstractPythonRunConfiguration configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
  }

  protected void readExternal(AbstractPythonRunConfiguration configuration, Element element) throws InvalidDataException {
  }

  protected void writeExternal(AbstractPythonRunConfiguration configuration, Element element) throws WriteExternalException {
  }

  protected <P extends AbstractPythonRunConfiguration> SettingsEditor<P> createEditor(P configuration) {
    return null;
  }

  protected abstract boolean isApplicableFor(AbstractPythonRunConfiguration configuration);

  protected abstract boolean isEnabledFor(AbstractPythonRunConfiguration applicableConfiguration, RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(AbstractPythonRunConfiguration configuration, RunnerSettings runnerSettings,
                                           GeneralCommandLine cmdLine, String runnerId) throws ExecutionException;

  public void validateConfiguration(AbstractPythonRunConfiguration configuration, boolean check) throws Exception {
  }

  protected void extendCreatedConfiguration(AbstractPythonRunConfiguration configuration, Location location) {
  }

  protected void extendTemplateConfiguration(AbstractPythonRunConfiguration configuration) {
  }

  /** As the host does for a run's command line: each registered extension that applies and is enabled patches it. */
  static void patchCommandLineOfRun(AbstractPythonRunConfiguration configuration, RunnerSettings runnerSettings, GeneralCommandLine cmdLine,
                                    String runnerId) throws ExecutionException {
    for (PythonRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
        extension.patchCommandLine(configuration, runnerSettings, cmdLine, runnerId);
      }
    }
  }

  /** As the host does for a run's started process: each registered extension that applies and is enabled joins it. */
  static void attachToProcessOfRun(AbstractPythonRunConfiguration configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    for (PythonRunConfigurationExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration, runnerSettings)) {
        extension.attachToProcess(configuration, handler, runnerSettings);
      }
    }
  }
}
