// Stand-in for the IDE host: a field of environment variables (NAME=value;...).
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnvironmentVariablesTextFieldWithBrowseButton extends TextFieldWithBrowseButton {
  private Map<String, String> myEnvs = new LinkedHashMap<>();

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  /**
   * Unlike the IDE's field, setting the variables leaves the shown text unchanged.
   */
  public void setEnvs(Map<String, String> envs) {
    myEnvs = new LinkedHashMap<>(envs);
  }

  private boolean myPassParentEnvs = true;

  public EnvironmentVariablesData getData() {
    return EnvironmentVariablesData.create(myEnvs, myPassParentEnvs);
  }

  public void setData(EnvironmentVariablesData data) {
    setEnvs(data.getEnvs());
    myPassParentEnvs = data.isPassParentEnvs();
  }
}
