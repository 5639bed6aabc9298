/*
 * Runs a container on a docker-machine as a process; the class adds no behavior of its own and
 * only gives that case a distinct type.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClient;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * A container started on a docker-machine, run as a process.
 */
public class DockerMachineExecProcess extends DockerExecProcess {
  public DockerMachineExecProcess(@NotNull DockerClient dockerClient,
                                  @NotNull String containerId,
                                  @NotNull OutputStream outputStream,
                                  @NotNull InputStream inputStream,
                                  @NotNull InputStream errorStream,
                                  @NotNull String dockerHost,
                                  @NotNull DockerExecProcessResultCallback callback) {
    // Every argument goes unchanged to DockerExecProcess, including the callback that supplies the
    // output pipes.
    super(dockerClient, containerId, outputStream, inputStream, errorStream, dockerHost, callback);
  }
}
