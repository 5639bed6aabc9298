/*
 * Receives docker-java frames from a container's attach stream and routes their payloads into two
 * in-memory pipes. getStdout and getStderr hand the reading ends of these pipes to the process.
 * When the stream completes, the container is removed. newInstance is the way to build one, since
 * it wraps the checked IOException from setting up the pipes.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.core.async.ResultCallbackTemplate;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the attach stream of a started container into the stdout and stderr of a DockerExecProcess.
 * Frames are written into pipes that the process reads.
 */
public class DockerExecProcessResultCallback extends ResultCallbackTemplate<DockerExecProcessResultCallback, Frame> {
  @NotNull private final DockerClient myDockerClient;
  @NotNull private final String myContainerId;

  /**
   * The constructor connects each writing end to its reading end. A piped write blocks while the
   * reader's buffer is full, so onNext waits until the process reads.
   */
  @NotNull private final PipedOutputStream myStdoutEnter;
  @NotNull private final PipedInputStream myStdout;

  @NotNull private final PipedOutputStream myStderrEnter;
  @NotNull private final PipedInputStream myStderr;

  private DockerExecProcessResultCallback(@NotNull DockerClient dockerClient, @NotNull String containerId) throws IOException {
    myDockerClient = dockerClient;
    myContainerId = containerId;
    myStdoutEnter = new PipedOutputStream();
    myStdout = new PipedInputStream(myStdoutEnter);
    myStderrEnter = new PipedOutputStream();
    myStderr = new PipedInputStream(myStderrEnter);
  }

  @Override
  public void onNext(Frame object) {
    try {
      // RAW frames carry output that is not split into stdout and stderr, so they go to stdout.
      if (object.getStreamType() == StreamType.STDOUT || object.getStreamType() == StreamType.RAW) {
        myStdoutEnter.write(object.getPayload());
      }
      else if (object.getStreamType() == StreamType.STDERR) {
        // Frames of any other type, such as STDIN, fall through both tests and are dropped.
        myStderrEnter.write(object.getPayload());
      }
    }
    catch (IOException e) {
      // do nothing
    }
  }

  @Override
  public void onComplete() {
    try {
      // The finally block removes the container even when super.onComplete throws.
      super.onComplete();
    }
    finally {
      DockerRuntime.forceRemoveContainer(myDockerClient, myContainerId);
    }
  }

  @NotNull
  public PipedInputStream getStdout() {
    return myStdout;
  }

  @NotNull
  public PipedInputStream getStderr() {
    return myStderr;
  }

  public static DockerExecProcessResultCallback newInstance(@NotNull DockerClient dockerClient, @NotNull String containerId) {
    try {
      return new DockerExecProcessResultCallback(dockerClient, containerId);
    }
    catch (IOException e) {
      // The checked IOException becomes an unchecked RuntimeException, so callers need no try
      // block.
      throw new RuntimeException(e);
    }
  }
}
