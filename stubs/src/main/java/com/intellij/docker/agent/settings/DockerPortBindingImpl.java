// Stand-in for the IDE host (the Docker plug-in): a container port published on the host.
package com.intellij.docker.agent.settings;

/**
 * Plain mutable holder: ports start at 0, host IP and protocol at null.
 */
public class DockerPortBindingImpl implements DockerPortBinding {
  private String myHostIp;
  private int myHostPort;
  private int myContainerPort;
  private String myProtocol;

  public String getHostIp() {
    return myHostIp;
  }

  public void setHostIp(String hostIp) {
    myHostIp = hostIp;
  }

  public int getHostPort() {
    return myHostPort;
  }

  public void setHostPort(int hostPort) {
    myHostPort = hostPort;
  }

  public int getContainerPort() {
    return myContainerPort;
  }

  public void setContainerPort(int containerPort) {
    myContainerPort = containerPort;
  }

  public String getProtocol() {
    return myProtocol;
  }

  public void setProtocol(String protocol) {
    myProtocol = protocol;
  }
}
