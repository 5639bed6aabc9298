// Stand-in for the IDE host (the Docker plug-in): `docker-compose up` of one service.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Every with method ignores its argument and returns this.
 */
public class ComposeServiceUpCmd {
  public ComposeServiceUpCmd withConfigurationPath(List<String> paths) { return this; }
  public ComposeServiceUpCmd withEnvs(Map<String, String> envs) { return this; }
  public ComposeServiceUpCmd withServiceName(String serviceName) { return this; }
  public ComposeServiceUpCmd withEnvironment(Map<String, String> environment) { return this; }
  public ComposeServiceUpCmd withCommand(String... command) { return this; }
  public ComposeServiceUpCmd withWorkingDir(String workingDir) { return this; }
  public ComposeServiceUpCmd withSharedVolume(SharedVolume volume) { return this; }
  public ComposeServiceUpCmd withVolumes(DockerVolumeBinding[] volumes) { return this; }
  public ComposeServiceUpCmd withPorts(List<DockerComposePort> ports) { return this; }

  /**
   * Runs nothing; the result's target process is null.
   */
  public ComposeServiceUpCmdResult exec() throws IOException, ServerRuntimeException, InterruptedException {
    return new ComposeServiceUpCmdResult();
  }
}
