// Stand-in for the IDE host (the Docker plug-in): an environment variable of a container.
package com.intellij.docker.agent.settings;

public class DockerEnvVarImpl implements DockerEnvVar {
  private String myName;
  private String myValue;

  @Override
  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  @Override
  public String getValue() {
    return myValue;
  }

  public void setValue(String value) {
    myValue = value;
  }
}
