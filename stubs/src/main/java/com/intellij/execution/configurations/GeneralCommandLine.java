// Stand-in for the IDE host: a command line to start (program, parameters, environment, working folder).
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends com.intellij.openapi.util.UserDataHolderBase {
  private String myExePath;
  private final ParametersList myParameters = new ParametersList();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private File myWorkDirectory;

  public GeneralCommandLine(String... command) {
    this(List.of(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public ParametersList getParametersList() {
    return myParameters;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  /** Variables added to the parent environment of the process. */
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  /** The older name of {@link #getEnvironment()}. */
  public Map<String, String> getEnvParams() {
    return myEnvironment;
  }

  public void setEnvParams(Map<String, String> envParams) {
    myEnvironment.clear();
    if (envParams != null) myEnvironment.putAll(envParams);
  }

  public boolean isPassParentEnvironment() {
    return myParentEnvironmentType != ParentEnvironmentType.NONE;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
  }

  public void setWorkDirectory(File directory) {
    myWorkDirectory = directory;
  }

  public List<String> getCommandLineList() {
    List<String> result = new ArrayList<>();
    result.add(myExePath);
    result.addAll(myParameters.getList());
    return result;
  }

  /** The command as one line for a shell (a parameter with blanks or quotes in double quotes). */
  public String getCommandLineString() {
    return getCommandLineString(myExePath);
  }

  /** The command as one line for a shell, starting with {@code exePath}; a parameter with blanks or quotes goes in double quotes. */
  public String getCommandLineString(String exePath) {
    StringBuilder result = new StringBuilder();
    for (String part : getCommandLineList(exePath)) {
      if (result.length() > 0) result.append(' ');
      boolean quote = part.isEmpty() || part.matches(".*[\\s\"'].*");
      result.append(quote ? '"' + part.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : part);
    }
    return result.toString();
  }

  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    builder.environment().putAll(myEnvironment);
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }

  /** Which environment the process starts from: none, this process's, or a console's (the same here). */
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;

  public void addParameters(String... parameters) {
    myParameters.addAll(parameters);
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    setWorkDirectory(path);
    return this;
  }

  public GeneralCommandLine withParameters(String... parameters) {
    myParameters.addAll(parameters);
    return this;
  }

  public GeneralCommandLine withWorkDirectory(File directory) {
    setWorkDirectory(directory);
    return this;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  /** The command as a list, starting with {@code exePath} when one is given; only the parameters when there is no program. */
  public List<String> getCommandLineList(String exePath) {
    List<String> result = getCommandLineList();
    if (exePath != null) result.set(0, exePath);
    else if (result.get(0) == null) result.remove(0);
    return result;
  }
}
