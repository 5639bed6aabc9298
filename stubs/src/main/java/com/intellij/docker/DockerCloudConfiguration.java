// Stand-in for the IDE host (the Docker plug-in): a Docker connection's settings (engine API URL, docker-machine name).
package com.intellij.docker;

public class DockerCloudConfiguration {
  private String myApiUrl;
  private String myMachine;
  private String myCertificatesPath;

  public String getApiUrl() {
    return myApiUrl;
  }

  public void setApiUrl(String apiUrl) {
    myApiUrl = apiUrl;
  }

  public String getMachine() {
    return myMachine;
  }

  public void setMachine(String machine) {
    myMachine = machine;
  }

  public String getCertificatesPath() {
    return myCertificatesPath;
  }

  public void setCertificatesPath(String certificatesPath) {
    myCertificatesPath = certificatesPath;
  }
}
