// Stand-in for the IDE host (the Docker plug-in): a container on a Docker engine.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ThrowableRunnable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Every factory returns an empty runtime without reaching any engine, and then the streams are
 * empty, the getters give null and the actions do nothing, unlike the Docker plug-in's class,
 * which works on a real container.
 */
public class RemoteDockerApplicationRuntime {
  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentDeploymentConfig config)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime();
  }

  public static RemoteDockerApplicationRuntime createWithPullImage(RemoteDockerRuntime runtime, DockerAgentDeploymentConfig config)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime();
  }

  public static RemoteDockerApplicationRuntime createWithImageInitialization(RemoteDockerRuntime runtime, DockerAgentDeploymentConfig config,
                                                                             ThrowableRunnable<Exception> imageInitializer)
    throws ServerRuntimeException {
    return new RemoteDockerApplicationRuntime();
  }

  public static RemoteDockerApplicationRuntime create(RemoteDockerRuntime runtime, DockerAgentApplication image) {
    return new RemoteDockerApplicationRuntime();
  }

  public void removeImage() {
  }

  public ProcessOutput startAndGetOutput() throws ServerRuntimeException, IOException {
    return new ProcessOutput();
  }

  public void startAndAttach() throws ServerRuntimeException {
  }

  public OutputStream getStdin() {
    return OutputStream.nullOutputStream();
  }

  public InputStream getStdout() {
    return InputStream.nullInputStream();
  }

  public InputStream getStderr() {
    return InputStream.nullInputStream();
  }

  public void wait4terminal() {
  }

  public <T> T executeAgentTask(RemoteDockerRuntime.AgentTask<T> task) throws ServerRuntimeException {
    return null;
  }

  public DockerAgentApplication getAgentApplication() {
    return null;
  }

  public String getContainerId() {
    return null;
  }

  public RemoteDockerRuntime getDockerRuntime() {
    return null;
  }

  public ProcessOutput wait4AndGetOutput() throws ServerRuntimeException, IOException {
    return new ProcessOutput();
  }

  public ProcessOutput exec(String[] command) throws ServerRuntimeException, IOException {
    return new ProcessOutput();
  }

  public void removeContainerWithVolumes() {
  }

  public void removeContainer() {
  }

  public void downloadDirectoryAndRemove(String srcRemotePath, File targetLocalDir, Map<String, String> map, String machine)
    throws ServerRuntimeException, IOException {
  }

  public ContainerInfo inspect() throws ServerRuntimeException {
    return new ContainerInfo();
  }

  public static class ContainerInfo {
    public String getUser() {
      return null;
    }

    public boolean isRunning() {
      return false;
    }
  }
}
