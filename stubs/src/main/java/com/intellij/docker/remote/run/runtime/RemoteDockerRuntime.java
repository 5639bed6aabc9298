// Stand-in for the IDE host (the Docker plug-in): a connection to a Docker engine; none runs here, so creating one fails.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.util.ServerRuntimeException;

/**
 * Here create always throws, so no instance comes from it, unlike the Docker plug-in, which
 * connects to the engine the account names.
 */
public class RemoteDockerRuntime {
  public static RemoteDockerRuntime create(DockerCloudConfiguration account, Project project) throws ServerRuntimeException {
    throw new ServerRuntimeException("No Docker engine: " + (account == null ? null : account.getApiUrl()));
  }

  public DockerAgentApplication findImageByName(String imageName) throws ServerRuntimeException {
    return null;
  }

  public <T> T executeAgentTask(AgentTask<T> task) throws ServerRuntimeException {
    return null;
  }

  public RemoteDockerApplicationRuntime findContainerByName(String containerName) throws ServerRuntimeException {
    return null;
  }

  public DockerAgentApplication[] getImages() throws ServerRuntimeException {
    return new DockerAgentApplication[0];
  }

  public DockerCloudConfiguration getAccount() {
    return null;
  }

  public DockerAgent getAgent() {
    return null;
  }

  public interface AgentTask<T> {
    T run() throws Exception;
  }
}
