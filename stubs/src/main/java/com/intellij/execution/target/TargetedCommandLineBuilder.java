// Stand-in for the IDE host: builds a command line whose parts are resolved on the run target.
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects an executable, parameters, environment, working directory and charset; build copies the
 * parameter list and environment map into the command line, but passes on neither the request nor
 * the files to delete on termination.
 */
public class TargetedCommandLineBuilder {
  private final TargetEnvironmentRequest myRequest;
  private TargetValue<String> myExePath = TargetValue.fixed("");
  private final List<TargetValue<String>> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private final Set<File> myFilesToDeleteOnTermination = new HashSet<>();
  private String myWorkingDirectory;
  private Charset myCharset = StandardCharsets.UTF_8;

  public TargetedCommandLineBuilder(TargetEnvironmentRequest request) {
    myRequest = request;
  }

  public TargetEnvironmentRequest getRequest() {
    return myRequest;
  }

  public void setExePath(TargetValue<String> exePath) {
    myExePath = exePath;
  }

  public void setExePath(String exePath) {
    setExePath(TargetValue.fixed(exePath));
  }

  public TargetValue<String> getExePath() {
    return myExePath;
  }

  public void addParameter(TargetValue<String> parameter) {
    myParameters.add(parameter);
  }

  public void addParameter(String parameter) {
    addParameter(TargetValue.fixed(parameter));
  }

  public void addParameters(List<String> parameters) {
    for (String parameter : parameters) addParameter(parameter);
  }

  public void addParametersAt(int index, Collection<? extends TargetValue<String>> parameters) {
    myParameters.addAll(index, parameters);
  }

  public List<TargetValue<String>> getParameters() {
    return myParameters;
  }

  public void addEnvironmentVariable(String name, String value) {
    myEnvironment.put(name, value);
  }

  public void setWorkingDirectory(String directory) {
    myWorkingDirectory = directory;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public Set<File> getFilesToDeleteOnTermination() {
    return myFilesToDeleteOnTermination;
  }

  public TargetedCommandLine build() {
    return new TargetedCommandLine(myExePath, new ArrayList<>(myParameters), new LinkedHashMap<>(myEnvironment), myWorkingDirectory, myCharset);
  }
}
