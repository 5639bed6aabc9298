// Stand-in for the IDE host: an extension of one kind of run configuration (patches its command line, stores its data).
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import org.jdom.Element;

public abstract class RunConfigurationExtensionBase<T extends RunConfigurationBase> {
  public abstract boolean isApplicableFor(T configuration);

  public boolean isEnabledFor(T applicableConfiguration, RunnerSettings runnerSettings) {
    return true;
  }

  protected abstract void patchCommandLine(T configuration, RunnerSettings runnerSettings, GeneralCommandLine cmdLine, String runnerId)
    throws ExecutionException;

  protected void readExternal(T runConfiguration, Element element) {
  }

  protected void writeExternal(T runConfiguration, Element element) {
  }
}
