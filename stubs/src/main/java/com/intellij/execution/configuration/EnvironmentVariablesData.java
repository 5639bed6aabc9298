// Stand-in for the IDE host: a run's environment variables and whether the parent environment is passed on.
package com.intellij.execution.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EnvironmentVariablesData {
  public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

  private final Map<String, String> myEnvs;
  private final boolean myPassParentEnvs;

  private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
    myEnvs = Collections.unmodifiableMap(new LinkedHashMap<>(envs));
    myPassParentEnvs = passParentEnvs;
  }

  public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
    return new EnvironmentVariablesData(envs, passParentEnvs);
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  /** Puts the variables into the command line's environment, and whether it gets the parent's (the console's, when asked). */
  public void configureCommandLine(com.intellij.execution.configurations.GeneralCommandLine commandLine, boolean consoleParentEnvs) {
    commandLine.withParentEnvironmentType(!myPassParentEnvs ? com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.NONE
                                          : consoleParentEnvs ? com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                          : com.intellij.execution.configurations.GeneralCommandLine.ParentEnvironmentType.SYSTEM);
    commandLine.getEnvironment().putAll(myEnvs);
  }
}
