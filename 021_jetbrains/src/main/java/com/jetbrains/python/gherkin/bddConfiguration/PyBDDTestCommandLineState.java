/*
 * Builds the command line for running a BDD configuration under a given Python runner script. The
 * base class produces the command line; generateCommandLine then adds the targets and scenarios as
 * pipe-joined environment variables and sets the working directory. getTestSpecs supplies the
 * extra arguments, split on whitespace.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.testing.PythonTestCommandLineStateBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class PyBDDTestCommandLineState extends PythonTestCommandLineStateBase {

  /**
   * Matches runs of whitespace, so repeated spaces between arguments don't produce empty tokens.
   */
  private static final Pattern SPACE = Pattern.compile("\\s+");

  @NotNull
  private final String myRunner;
  @NotNull
  private final PyBDDRunConfiguration<?> mySimpleConfiguration;


  /**
   * @param configuration configuration to run
   * @param env           execution enviroment
   * @param runner        python runner
   */
  public PyBDDTestCommandLineState(@NotNull final PyBDDRunConfiguration<?> configuration,
                                   @NotNull final ExecutionEnvironment env,
                                   @NotNull final String runner) {
    super(configuration, env);
    myRunner = runner;
    mySimpleConfiguration = configuration;
  }

  @NotNull
  @Override
  protected String getRunner() {
    return myRunner;
  }

  @Override
  public GeneralCommandLine generateCommandLine() throws ExecutionException {
    final GeneralCommandLine line = super.generateCommandLine();
    // Lists go to the runner through the environment joined by '|'; for example, targets a and b
    // become "a|b".
    line.getEnvironment().put("PY_STUFF_TO_RUN", StringUtil.join(mySimpleConfiguration.getWhatRunSafe(), "|"));
    line.getEnvironment().put("SCENARIOS", StringUtil.join(mySimpleConfiguration.getScenariosAsString(), "|"));
    line.setWorkDirectory(mySimpleConfiguration.getWorkingDirectorySafe());
    return line;
  }

  @Override
  protected List<String> getTestSpecs() {
    final List<String> result = new ArrayList<>();
    final String arguments = mySimpleConfiguration.getAdditionalArguments();
    // Checked first because splitting an empty string yields one empty token instead of no
    // arguments.
    if (!arguments.isEmpty()) {
      // For example, "--tags wip  -v" becomes three specs: --tags, wip and -v.
      result.addAll(Arrays.asList(SPACE.split(arguments)));
    }
    return result;
  }


}
