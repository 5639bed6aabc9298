/*
 * Holds the docker-machine executable path as an application-wide service; getInstance looks the
 * single instance up through the application.
 */
package com.jetbrains.python.docker;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.python.docker.machine.DockerMachineUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Application settings of the Docker interpreters: where the docker-machine executable is.
 */
public class DockerSettings {
  /**
   * Starts at DockerMachineUtil's default executable until setDockerMachinePath replaces it.
   */
  @NotNull private String myDockerMachinePath = DockerMachineUtil.getDefaultDockerMachineExecutable();

  public static DockerSettings getInstance() {
    return ApplicationManager.getApplication().getService(DockerSettings.class);
  }

  @NotNull
  public String getDockerMachinePath() {
    return myDockerMachinePath;
  }

  public void setDockerMachinePath(@NotNull String dockerMachinePath) {
    myDockerMachinePath = dockerMachinePath;
  }
}
