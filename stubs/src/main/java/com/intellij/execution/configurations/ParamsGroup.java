// Stand-in for the IDE host: a named group of command-line parameters.
package com.intellij.execution.configurations;

import java.util.List;

public final class ParamsGroup {
  private final String myId;
  private final ParametersList myParameters = new ParametersList();

  public ParamsGroup(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void addParameters(String... parameters) {
    addParameters(java.util.Arrays.asList(parameters));
  }

  /** Adds the parameters of a command-line string, split at white space (quotes keep spaces). */
  public void addParametersString(String parameters) {
    if (parameters == null) return;
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(parameters);
    while (matcher.find()) addParameter(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
  }

  public ParametersList getParametersList() {
    return myParameters;
  }

  public List<String> getParameters() {
    return myParameters.getList();
  }
}
