// Stand-in for the IDE host (the Python plug-in): the command line of a Python test run: the interpreter, then in the
// script group the test runner (a helper script) and the test specs; the run's environment and working folder.
package com.jetbrains.python.testing;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.CommandLinePatcher;
import com.jetbrains.python.run.PythonCommandLineState;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class PythonTestCommandLineStateBase extends PythonCommandLineState {
  protected final AbstractPythonRunConfiguration<?> myConfiguration;
  private CommandLinePatcher[] myPatchers = new CommandLinePatcher[0];

  protected PythonTestCommandLineStateBase(AbstractPythonRunConfiguration configuration, ExecutionEnvironment environment) {
    super(configuration, environment);
    myConfiguration = configuration;
  }

  /** The helper script that runs the tests (relative to the helpers folder); null when the state adds its own. */
  protected String getRunner() {
    return null;
  }

  protected abstract List<String> getTestSpecs();

  /** Adds the runner and the test specs to the script group. */
  protected void addTestRunnerParameters(GeneralCommandLine cmd) throws ExecutionException {
    ParamsGroup script = cmd.getParametersList().getParamsGroup(GROUP_SCRIPT);
    script.addParameter(PythonHelpersLocator.getHelperPath(getRunner()));
    script.addParameters(getTestSpecs());
  }

  /** The configuration's environment variables. */
  protected void addPredefinedEnvironmentVariables(Map<String, String> envs, boolean passParentEnvs) {
    envs.putAll(myConfiguration.getEnvs());
  }

  @Override
  protected GeneralCommandLine generateCommandLine(CommandLinePatcher[] patchers) throws ExecutionException {
    myPatchers = patchers;
    return generateCommandLine();
  }

  public GeneralCommandLine generateCommandLine() throws ExecutionException {
    return super.generateCommandLine(myPatchers);
  }

  @Override
  protected void buildCommandLineParameters(GeneralCommandLine commandLine) {
    try {
      addTestRunnerParameters(commandLine);
    }
    catch (ExecutionException e) {
      throw new IllegalStateException(e);
    }
    addPredefinedEnvironmentVariables(commandLine.getEnvironment(), true);
    Collection<String> pythonPath = collectPythonPath();
    if (!pythonPath.isEmpty()) commandLine.getEnvironment().put("PYTHONPATH", String.join(File.pathSeparator, pythonPath));
    String workingDirectory = myConfiguration.getWorkingDirectory();
    if (workingDirectory != null && !workingDirectory.isEmpty()) commandLine.setWorkDirectory(workingDirectory);
  }
}
