// Stand-in for the IDE host (the Docker plug-in): commands on compose services.
package com.intellij.docker.compose.service;

import com.intellij.docker.compose.DockerComposeClient;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;

/**
 * Both getInstance overloads ignore their argument and return a fresh client each call.
 */
public class DockerComposeServiceClient {
  public static DockerComposeServiceClient getInstance(DockerComposeClient client) {
    return new DockerComposeServiceClient();
  }

  public static DockerComposeServiceClient getInstance(RemoteDockerRuntime dockerRuntime) {
    return new DockerComposeServiceClient();
  }

  public ComposeServiceRunCmd runServiceCmd() {
    return new ComposeServiceRunCmd();
  }

  public ComposeServiceUpCmd upServicesCmd() {
    return new ComposeServiceUpCmd();
  }
}
