// Stand-in for the IDE host: a remote SDK reached through a deployment server (its id and name).
package com.intellij.remote;

public class WebDeploymentCredentialsHolder {
  private final String myWebServerConfigId;
  private final String myWebServerConfigName;

  public WebDeploymentCredentialsHolder(String webServerConfigId, String webServerConfigName) {
    myWebServerConfigId = webServerConfigId;
    myWebServerConfigName = webServerConfigName;
  }

  public String getWebServerConfigId() {
    return myWebServerConfigId;
  }

  public String getWebServerConfigName() {
    return myWebServerConfigName;
  }
}
