package com.jetbrains.python.docker;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.openapi.util.Pair;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.remotesdk.RemoteProcessUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The container for a Python process: the image's entrypoint replaced, the helpers shared in, the command remapped to the container.
 */
public class PyDockerAgentDeploymentConfigImpl extends DockerAgentDeploymentConfigImpl {
  public PyDockerAgentDeploymentConfigImpl(@NotNull String imageName, @NotNull DockerVolumeBinding[] volumeBindings) {
    super(imageName, volumeBindings);
  }

  @Override
  public PyDockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    super.withEnvs(envs);
    return this;
  }

  /**
   * Clears the image's entrypoint, so that the command runs as given.
   */
  public PyDockerAgentDeploymentConfigImpl withEntrypoint() {
    super.withEntrypoint(ArrayUtil.EMPTY_STRING_ARRAY);
    return this;
  }

  /**
   * Shares the helpers volume of the connection into the container.
   */
  public void setupHelpers(@NotNull RemoteDockerRuntime dockerRuntime) {
    PyDockerProcessUtil.getPyCharmHelpersSharedVolume(dockerRuntime);
  }

  public void setupRemoteCommandLine(@NotNull PyRemotePathMapper pathMapper,
                                     @NotNull String[] command,
                                     @Nullable String workingDir,
                                     @NotNull String interpreterPath) {
    Pair<String[], String> remote = RemoteProcessUtil.buildRemoteCommandLine(pathMapper, command, workingDir, interpreterPath);
    withCommand(remote.first);
  }
}
