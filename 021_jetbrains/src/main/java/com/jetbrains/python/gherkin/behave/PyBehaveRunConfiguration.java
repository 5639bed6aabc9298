/*
 * Defines the behave run configuration: its settings are the shared BDD run configuration's, and
 * when run it gives the shared BDD command-line state the behave runner script. Other BDD runners
 * differ from it only in that script path.
 */
package com.jetbrains.python.gherkin.behave;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDTestCommandLineState;

/** A behave run: the BDD state with behave's runner script. */
public class PyBehaveRunConfiguration extends PyBDDRunConfiguration<PyBehaveRunConfiguration> {
  /**
   * Relative path of the runner script, handed to the command-line state on every run.
   */
  static final String RUNNER = "pycharm/behave_runner.py";

  PyBehaveRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory, "Behave");
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return new PyBDDTestCommandLineState(this, environment, RUNNER);
  }
}
