// Stand-in for the IDE host (the Docker plug-in): a container on a Docker engine.
package com.intellij.docker.remote.run.runtime;

import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class RemoteDockerApplicationRuntime {
  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime();
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime();
  }

  public ProcessOutput startAndGetOutput() throws ServerRuntimeException, IOException {
    return new ProcessOutput();
  }

  public void startAndAttach() throws ServerRuntimeException, IOException {
  }

  public OutputStream getStdin() {
    return OutputStream.nullOutputStream();
  }

  public ProcessOutput wait4AndGetOutput() throws ServerRuntimeException, IOException {
    return new ProcessOutput();
  }

  public void removeContainerWithVolumes() {
  }

  public void downloadDirectoryAndRemove(String srcRemotePath, File targetLocalDir, Map<String, String> map, String machine)
    throws ServerRuntimeException, IOException {
  }

  public ContainerInfo inspect() throws ServerRuntimeException, IOException {
    return new ContainerInfo();
  }

  public static class ContainerInfo {
    public String getUser() {
      return null;
    }
  }
}
