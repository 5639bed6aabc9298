// Stand-in for the IDE host: a command line to start a process with.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();

  public GeneralCommandLine() {
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() { return myExePath; }
  public void setExePath(String exePath) { myExePath = exePath; }
  public File getWorkDirectory() { return myWorkDirectory; }
  public void setWorkDirectory(String path) { myWorkDirectory = path == null ? null : new File(path); }
  public Map<String, String> getEnvironment() { return myEnvironment; }
  public List<String> getParametersList() { return myParameters; }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public List<String> getCommandLineList() {
    List<String> result = new ArrayList<>();
    result.add(myExePath);
    result.addAll(myParameters);
    return result;
  }

  public String getCommandLineString() {
    return String.join(" ", getCommandLineList());
  }

  public Process createProcess() throws ExecutionException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }
}
