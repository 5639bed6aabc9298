// Stand-in for the IDE host (the Docker plug-in): the settings of a container to create.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerVolumeBinding;

import java.util.Map;

public class DockerAgentDeploymentConfigImpl {
  public DockerAgentDeploymentConfigImpl(String imageName, DockerVolumeBinding[] volumeBindings) {
  }

  public DockerAgentDeploymentConfigImpl withUser(String user) {
    return this;
  }

  public DockerAgentDeploymentConfigImpl withEntrypoint(String... entrypoint) {
    return this;
  }

  public DockerAgentDeploymentConfigImpl withCommand(String... command) {
    return this;
  }

  public DockerAgentDeploymentConfigImpl withEnvs(Map<String, String> envs) {
    return this;
  }
}
