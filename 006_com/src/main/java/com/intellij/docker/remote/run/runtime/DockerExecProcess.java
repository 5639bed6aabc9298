/*
 * Wraps a started container as a Process. The streams come from the application runtime, and a
 * pooled thread waits for the terminal to close, then fetches the exit code through the agent and
 * releases a one-shot latch on which waitFor and exitValue depend. The container is removed
 * afterwards only when removal was requested and the exit code was obtained. destroy and
 * killProcessTree only schedule a stop on a pooled thread and return at once. The Factory starts
 * and attaches a runtime and picks the machine subclass, which adds SSH tunnels, when the account
 * names a machine.
 */
package com.intellij.docker.remote.run.runtime;

import com.google.common.net.HostAndPort;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a docker container as an OS-like process.
 */
public class DockerExecProcess extends RemoteProcess {
  @NotNull
  private static final Logger LOG = Logger.getInstance(DockerExecProcess.class);

  @NotNull
  private final RemoteDockerApplicationRuntime myApplicationRuntime;
  @NotNull
  private final OutputStream myOutputStream;
  @NotNull
  private final InputStream myInputStream;
  @NotNull
  private final InputStream myErrorStream;
  /**
   * Counted down once the terminal has closed and the exit code attempt is over; until then
   * waitFor blocks and exitValue throws.
   */
  @NotNull
  private final CountDownLatch myCompleted = new CountDownLatch(1);
  /**
   * Starts at 0 and stays 0 if the exit code could not be retrieved.
   */
  @NotNull
  private final AtomicInteger myExitCode = new AtomicInteger();
  @NotNull
  private final String myDockerHost;
  private final boolean myRemoveContainer;

  public DockerExecProcess(@NotNull RemoteDockerApplicationRuntime applicationRuntime, @NotNull String dockerHost, boolean removeContainer) {
    myApplicationRuntime = applicationRuntime;
    myDockerHost = dockerHost;
    myRemoveContainer = removeContainer;

    // The streams are read once here, and the getters keep returning these same objects.
    myOutputStream = applicationRuntime.getStdin();
    myInputStream = applicationRuntime.getStdout();
    myErrorStream = applicationRuntime.getStderr();

    // The finally block makes onTerminalClosed run even if wait4terminal throws, so the latch is
    // still released and waitFor does not hang on that path.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        myApplicationRuntime.wait4terminal();
      }
      finally {
        onTerminalClosed();
      }
    });
  }

  public void onTerminalClosed() {
    try {
      // Removal is skipped when the exit code could not be read, which leaves the container in
      // place.
      if (retrieveContainerExitCode()) {
        removeContainerLater();
      }
    }
    finally {
      // Placed in finally so that a failure while reading the exit code or scheduling removal
      // still lets waitFor return.
      myCompleted.countDown();
    }
  }

  private void removeContainerLater() {
    if (myRemoveContainer) {
      // Removal runs on another pooled thread, so the latch is released without waiting for the
      // removal to finish.
      ApplicationManager.getApplication().executeOnPooledThread(myApplicationRuntime::removeContainer);
    }
  }

  @Override
  @NotNull
  public OutputStream getOutputStream() {
    return myOutputStream;
  }

  @Override
  @NotNull
  public InputStream getInputStream() {
    return myInputStream;
  }

  @Override
  @NotNull
  public InputStream getErrorStream() {
    return myErrorStream;
  }

  @Override
  public int waitFor() throws InterruptedException {
    myCompleted.await();
    return myExitCode.get();
  }

  @Override
  public int exitValue() {
    // Follows the Process contract: while the latch is still at 1 the process counts as running
    // and has no exit value.
    if (myCompleted.getCount() != 0) {
      throw new IllegalThreadStateException();
    }
    return myExitCode.get();
  }

  @Override
  public void destroy() {
    stopContainerLater();
  }

  @Override
  public boolean killProcessTree() {
    // Returns true at once; the stop runs asynchronously and a failure there is only logged.
    stopContainerLater();
    return true;
  }

  @SuppressWarnings("unused")
  public boolean isDisconnected() {
    // True once the latch has reached zero, which is the same moment waitFor would return.
    return 0L == myCompleted.getCount();
  }

  /**
   * Waits through the agent for the container to exit and stores its exit code.
   *
   * @return true, if the exit code was obtained
   */
  private boolean retrieveContainerExitCode() {
    try {
      // The agent task blocks until the container exits and returns its code; the inspect call
      // afterwards only logs at debug level if the container still reports running and does not
      // change the result.
      int exitCode = myApplicationRuntime.executeAgentTask(() -> myApplicationRuntime.getAgentApplication().waitForExitImmediate(LOG::info));
      myExitCode.set(exitCode);
      if (myApplicationRuntime.inspect().isRunning()) {
        LOG.debug("Container " + myApplicationRuntime.getContainerId() + " has unexpected \"running\" state");
      }
      return true;
    }
    catch (ServerRuntimeException e) {
      // The failure is only logged; the method returns false, so the caller skips removal and the
      // exit code stays 0.
      LOG.info(e.getMessage());
    }
    return false;
  }

  private void stopContainerLater() {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        // The agent task has no result to pass back, so the lambda returns null.
        myApplicationRuntime.executeAgentTask(() -> {
          myApplicationRuntime.getAgentApplication().stopContainerImmediate(LOG::info);
          return null;
        });
      }
      catch (ServerRuntimeException e) {
        LOG.info(e.getMessage());
      }
    });
  }

  @NotNull
  public RemoteDockerApplicationRuntime getApplicationRuntime() {
    return myApplicationRuntime;
  }

  @NotNull
  public String getDockerHost() {
    return myDockerHost;
  }

  @Nullable
  @Override
  public HostAndPort getLocalTunnel(int remotePort) {
    // No tunnel is created here; the same port on the docker host is returned, so remotePort 8080
    // gives dockerHost:8080.
    return HostAndPort.fromParts(myDockerHost, remotePort);
  }

  public static class Factory {

    @NotNull
    public static DockerExecProcess startProcessWithRemove(@NotNull RemoteDockerRuntime dockerRuntime,
                                                           @NotNull DockerAgentDeploymentConfigImpl config) throws ServerRuntimeException, RemoteSdkException, IOException {
      // Builds the runtime with createWithPullImage from the config, then starts it with removal
      // enabled.
      RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(dockerRuntime, config);
      return startProcessWithRemove(applicationRuntime);
    }

    /**
     * Starts the container and returns a process with data streams tied to the container.
     * The container is removed after the process finished.
     *
     * @param applicationRuntime configuration
     * @return container as a java.lang.Process instance
     * @throws RemoteSdkException if run failed
     */
    @NotNull
    public static DockerExecProcess startProcessWithRemove(@NotNull RemoteDockerApplicationRuntime applicationRuntime)
      throws ServerRuntimeException, RemoteSdkException {
      // Must run before newProcess, whose constructor reads the runtime's streams and starts
      // waiting for the terminal.
      applicationRuntime.startAndAttach();
      return newProcess(applicationRuntime, true);
    }

    @NotNull
    public static DockerExecProcess newProcess(@NotNull RemoteDockerApplicationRuntime applicationRuntime, boolean removeContainer)
      throws RemoteSdkException {
      DockerCloudConfiguration account = applicationRuntime.getDockerRuntime().getAccount();
      String dockerHost = DockerUtil.getDockerHost(account);
      String machineName = account.getMachine();

      // A non-empty machine name selects the SSH-tunnelling subclass, and otherwise the plain
      // process is used; both receive the host from DockerUtil.getDockerHost.
      if (StringUtil.isNotEmpty(machineName)) {
        return new DockerMachineExecProcess(applicationRuntime, dockerHost, removeContainer);
      }
      return new DockerExecProcess(applicationRuntime, dockerHost, removeContainer);
    }

  }
}
