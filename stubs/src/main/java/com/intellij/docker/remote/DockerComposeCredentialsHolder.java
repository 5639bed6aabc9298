// Stand-in for the IDE host (the Docker plug-in): a docker-compose interpreter's connection (account, files, service).
package com.intellij.docker.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Files and envs start empty, not null; setters keep the given collection itself, uncopied.
 */
public class DockerComposeCredentialsHolder {
  private String myAccountName;
  private List<String> myComposeFilePaths = new ArrayList<>();
  private String myComposeServiceName;
  private Map<String, String> myEnvs = new HashMap<>();

  public String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(String accountName) {
    myAccountName = accountName;
  }

  public List<String> getComposeFilePaths() {
    return myComposeFilePaths;
  }

  public void setComposeFilePaths(List<String> composeFilePaths) {
    myComposeFilePaths = composeFilePaths;
  }

  public String getComposeServiceName() {
    return myComposeServiceName;
  }

  public void setComposeServiceName(String composeServiceName) {
    myComposeServiceName = composeServiceName;
  }

  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public void setEnvs(Map<String, String> envs) {
    myEnvs = envs;
  }
}
