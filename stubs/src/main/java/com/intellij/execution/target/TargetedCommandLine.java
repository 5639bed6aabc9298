// Stand-in for the IDE host: a command line for a run target; a parameter that resolves to null is left out.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetedCommandLine {
  private final TargetValue<String> myExePath;
  private final List<TargetValue<String>> myParameters;
  private final Map<String, String> myEnvironment;
  private final String myWorkingDirectory;
  private final Charset myCharset;

  TargetedCommandLine(TargetValue<String> exePath, List<TargetValue<String>> parameters, Map<String, String> environment,
                      String workingDirectory, Charset charset) {
    myExePath = exePath;
    myParameters = parameters;
    myEnvironment = environment;
    myWorkingDirectory = workingDirectory;
    myCharset = charset;
  }

  /** The executable and the parameters as resolved on the target. */
  public List<String> collectCommands() {
    List<String> commands = new ArrayList<>();
    commands.add(myExePath.resolve());
    for (TargetValue<String> parameter : myParameters) {
      String value = parameter.resolve();
      if (value != null) commands.add(value);
    }
    return commands;
  }

  public Map<String, String> getEnvironmentVariables() {
    return myEnvironment;
  }

  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public Charset getCharset() {
    return myCharset;
  }

  public String getCommandPresentation(TargetEnvironment environment) {
    return String.join(" ", collectCommands());
  }
}
