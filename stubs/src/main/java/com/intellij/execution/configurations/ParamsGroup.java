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

  public ParametersList getParametersList() {
    return myParameters;
  }

  public List<String> getParameters() {
    return myParameters.getList();
  }
}
