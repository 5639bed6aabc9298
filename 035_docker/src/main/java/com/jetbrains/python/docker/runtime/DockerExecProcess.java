/*
 * Presents a process running inside a Docker container as a RemoteProcess, so callers use the
 * usual process API while the work goes through the Docker client. The three streams are handed in
 * at construction and returned as they are. The exit state comes from the container. waitFor
 * blocks on the container's wait command, while exitValue and isDisconnected poll an inspect call
 * at most twice a second. Both paths record completion and the exit code in shared atomics, so
 * once either sees the end, later calls answer from that cache. Stop requests run on a pooled
 * thread.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.NotFoundException;
import com.github.dockerjava.api.NotModifiedException;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.google.common.net.HostAndPort;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.remote.RemoteProcess;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerExecProcess extends RemoteProcess {

  /**
   * 500,000,000 ns is half a second, the minimum gap between two inspect calls in
   * inspectContainer.
   */
  private static final long INSPECTIONS_NANO_INTERVAL = 500000000;

  @NotNull private final DockerClient myDockerClient;

  @NotNull private final String myContainerId;

  @NotNull private final OutputStream myOutputStream;

  @NotNull private final InputStream myInputStream;

  @NotNull private final InputStream myErrorStream;

  /**
   * Set once the container is seen to have ended, by either waitFor or inspectContainer; after
   * that both return the cached exit code without calling Docker.
   */
  @NotNull private final AtomicBoolean myFinished = new AtomicBoolean(false);

  @NotNull private final AtomicInteger myExitCode = new AtomicInteger();

  /**
   * nanoTime of the last inspect request; volatile so a timestamp written by one thread is seen by
   * the others.
   */
  private volatile long myContainerLastTimeInspected;

  @NotNull
  private final String myDockerHost;

  public DockerExecProcess(@NotNull DockerClient dockerClient,
                           @NotNull String containerId,
                           @NotNull OutputStream outputStream,
                           @NotNull InputStream inputStream,
                           @NotNull InputStream errorStream,
                           @NotNull String dockerHost,
                           @NotNull DockerExecProcessResultCallback callback) {
    myDockerClient = dockerClient;
    myContainerId = containerId;
    myOutputStream = outputStream;
    myInputStream = inputStream;
    myErrorStream = errorStream;
    myDockerHost = dockerHost;
  }

  @NotNull
  @Override
  public OutputStream getOutputStream() {
    return myOutputStream;
  }

  @NotNull
  @Override
  public InputStream getInputStream() {
    return myInputStream;
  }

  @NotNull
  @Override
  public InputStream getErrorStream() {
    return myErrorStream;
  }

  @Override
  public int waitFor() throws InterruptedException {
    if (myFinished.get()) {
      return myExitCode.get();
    }
    // Blocks until the container stops and yields its exit code; a process already marked finished
    // by inspectContainer never reaches this call.
    Integer exitCode = myDockerClient.waitContainerCmd(myContainerId).exec();
    myFinished.set(true);
    myExitCode.set(exitCode);
    return exitCode;
  }

  @Override
  public int exitValue() {
    // Keeps the Process contract: the exit code is available only once the container has stopped,
    // and IllegalThreadStateException is thrown before that.
    if (inspectContainer()) {
      return myExitCode.get();
    }
    else {
      throw new IllegalThreadStateException();
    }
  }

  @Override
  public void destroy() {
    stopContainerLater();
  }

  @Override
  public boolean killProcessTree() {
    // Returns true at once, before the stop request has run or succeeded.
    stopContainerLater();
    return true;
  }

  @Override
  public boolean isDisconnected() {
    return inspectContainer();
  }

  public boolean inspectContainer() {
    boolean finished = myFinished.get();
    if (!finished) {
      long currentNanoTime = System.nanoTime();
      // Throttles Docker calls: if the last inspect was under half a second ago, the cached flag
      // (false here) is returned without asking again.
      if (currentNanoTime - myContainerLastTimeInspected > INSPECTIONS_NANO_INTERVAL) {
        myContainerLastTimeInspected = currentNanoTime;
        InspectContainerResponse inspectContainerResponse = myDockerClient.inspectContainerCmd(myContainerId).exec();
        // Any state other than running counts as finished, and the container's exit code is stored
        // with it.
        finished = !inspectContainerResponse.getState().isRunning();
        if (finished) {
          myFinished.set(true);
          myExitCode.set(inspectContainerResponse.getState().getExitCode());
        }
      }
    }
    return finished;
  }

  private void stopContainerLater() {
    // The stop command runs off the calling thread, so destroy and killProcessTree return without
    // waiting for Docker; other exceptions surface only on the pooled thread.
    ApplicationManager.getApplication().executeOnPooledThread(
      new Runnable() {
        @Override
        public void run() {
          try {
            myDockerClient.stopContainerCmd(myContainerId).exec();
          }
          catch (NotModifiedException ignored) {
            //the container was already stopped. It's ok
          }
          catch (NotFoundException e) {
            //the container was already removed. It's ok
          }
        }
      }
    );
  }

  @NotNull
  public String getContainerId() {
    return myContainerId;
  }

  @NotNull
  public String getDockerHost() {
    return myDockerHost;
  }

  @Nullable
  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    // No tunnel is set up: a remote port is reached directly on the Docker host, so port 5678
    // becomes dockerHost:5678.
    return HostAndPort.fromParts(myDockerHost, remotePort);
  }
}
