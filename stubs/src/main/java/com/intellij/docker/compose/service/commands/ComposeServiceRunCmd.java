// Stand-in for the IDE host (the Docker plug-in): `docker-compose run` of one service.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.compose.configuration.beans.common.DockerComposePort;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Every with method drops its argument and returns this, so no setting reaches the results below.
 */
public class ComposeServiceRunCmd {
  public ComposeServiceRunCmd withConfigurationPath(List<String> paths) { return this; }
  public ComposeServiceRunCmd withEnvs(Map<String, String> envs) { return this; }
  public ComposeServiceRunCmd withServiceName(String serviceName) { return this; }
  public ComposeServiceRunCmd withEnvironment(Map<String, String> environment) { return this; }
  public ComposeServiceRunCmd withCommand(String... command) { return this; }
  public ComposeServiceRunCmd withWorkingDir(String workingDir) { return this; }
  public ComposeServiceRunCmd withSharedVolume(SharedVolume volume) { return this; }
  public ComposeServiceRunCmd withPublishPorts(List<DockerComposePort> ports) { return this; }
  public ComposeServiceRunCmd withVolumes(DockerVolumeBinding[] volumes) { return this; }
  public ComposeServiceRunCmd withNoDeps(boolean noDeps) { return this; }
  public ComposeServiceRunCmd withRestartPolicy(RestartPolicy policy) { return this; }
  public ComposeServiceRunCmd withUser(String user) { return this; }
  public ComposeServiceRunCmd withRemove(boolean remove) { return this; }
  public ComposeServiceRunCmd withName(String name) { return this; }

  /**
   * Returns an empty runtime without running anything.
   */
  public RemoteDockerApplicationRuntime exec() throws IOException, ServerRuntimeException, InterruptedException {
    return new RemoteDockerApplicationRuntime();
  }

  public KillableColoredProcessHandler execute() throws ExecutionException, IOException {
    // Always throws ProcessNotCreatedException, so callers take their not-created path;
    // execDetached does the same.
    throw new ProcessNotCreatedException("No docker-compose here", null);
  }

  public String execDetached() throws ExecutionException {
    throw new ProcessNotCreatedException("No docker-compose here", null);
  }
}
