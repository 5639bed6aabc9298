/*
 * Presents a command running in a Docker container as a RemoteProcess. PayloadWriterResultCallback
 * writes output frames into pipes that are read back through getInputStream and getErrorStream,
 * and a third pipe links getOutputStream to getStdIn. When the callback completes, the container
 * is inspected for its exit code and, if requested, removed on a pooled thread. A latch is then
 * released so that waitFor, exitValue and isDisconnected see the finished state. destroy and
 * killProcessTree only ask the container to stop, in the background.
 */
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.InspectContainerResponse;
import com.github.dockerjava.api.exception.NotFoundException;
import com.github.dockerjava.api.exception.NotModifiedException;
import com.google.common.net.HostAndPort;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Duplicates")
public class DockerExecProcess extends RemoteProcess {

  @NotNull
  private static final Logger LOG = Logger.getInstance(DockerExecProcess.class);

  @NotNull
  private final DockerClient myDockerClient;
  @NotNull
  private final String myContainerId;

  @NotNull
  private final PipedOutputStream myOutputStream;

  @NotNull
  private final PipedInputStream myStdIn;

  @NotNull
  private final InputStream myInputStream;

  @NotNull
  private final InputStream myErrorStream;

  /**
   * Released in the finally block of onCallbackComplete, so waiters wake up even if inspecting the
   * container throws.
   */
  @NotNull
  private final CountDownLatch myCompleted = new CountDownLatch(1);

  /**
   * Stays 0 if the container can't be found when the output ends.
   */
  @NotNull
  private final AtomicInteger myExitCode = new AtomicInteger();

  @NotNull
  private final String myDockerHost;

  @NotNull
  private final PayloadWriterResultCallback myCallback;
  private final boolean myRemoveContainer;

  public DockerExecProcess(@NotNull DockerClient dockerClient,
                           @NotNull String containerId,
                           @NotNull String dockerHost,
                           boolean removeContainer) {
    myDockerClient = dockerClient;
    myContainerId = containerId;
    myDockerHost = dockerHost;
    myRemoveContainer = removeContainer;

    try {
      // For each pipe, the writing end goes to the callback and the reading end is exposed through
      // a getter.
      PipedOutputStream myStdoutEnter = new PipedOutputStream();
      myInputStream = new MyPipedInputStream(myStdoutEnter);

      PipedOutputStream myStderrEnter = new PipedOutputStream();
      myErrorStream = new MyPipedInputStream(myStderrEnter);

      myOutputStream = new PipedOutputStream();
      // Whatever is written to getOutputStream can be read back from getStdIn through this pipe.
      myStdIn = new MyPipedInputStream(myOutputStream);
      myCallback = new PayloadWriterResultCallback(myStdoutEnter, myStderrEnter) {
        @Override
        public void onComplete() {
          LOG.debug("Execution of {" + myContainerId + "} container completed");

          try {
            // super.onComplete closes the stdout and stderr pipes before the exit code is read,
            // and the finally block makes sure the latch is still released if closing throws.
            super.onComplete();
          }
          finally {
            onCallbackComplete();
          }
        }
      };
    }
    catch (IOException e) {
      // Connecting freshly created pipe ends can't normally fail, so the checked exception is
      // wrapped as unchecked.
      throw new RuntimeException(e);
    }
  }

  private void onCallbackComplete() {
    try {
      // The container is removed only if inspection found it; if it was already gone, removal is
      // skipped.
      if (retrieveContainerExitCode()) {
        removeContainerLater();
      }
    }
    finally {
      myCompleted.countDown();
    }
  }

  private void removeContainerLater() {
    // Removal happens only for processes created with removeContainer, and it runs on a pooled
    // thread so the callback thread isn't blocked.
    if (myRemoveContainer) {
      ApplicationManager.getApplication()
        .executeOnPooledThread(() -> DockerUtil.removeContainer(myDockerClient, myContainerId));
    }
  }

  @NotNull
  @Override
  public OutputStream getOutputStream() {
    return myOutputStream;
  }

  @NotNull
  public InputStream getStdIn() {
    return myStdIn;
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
    // Returns the exit code from inspection, or 0 if the container was missing.
    myCompleted.await();

    return myExitCode.get();
  }

  @Override
  public int exitValue() {
    // Follows the Process contract by throwing while completion hasn't been handled yet.
    if (myCompleted.getCount() != 0) throw new IllegalThreadStateException();

    return myExitCode.get();
  }

  @Override
  public void destroy() {
    // Returns at once. The process counts as finished only after the output stream ends and the
    // callback completes.
    stopContainerLater();
  }

  @Override
  public boolean killProcessTree() {
    stopContainerLater();
    // Reports success before the container has actually stopped.
    return true;
  }

  @Override
  public boolean isDisconnected() {
    // True only after completion has been handled, the same condition that makes exitValue stop
    // throwing.
    return myCompleted.getCount() == 0;
  }

  private boolean retrieveContainerExitCode() {
    try {
      InspectContainerResponse inspectContainerResponse = myDockerClient.inspectContainerCmd(myContainerId).exec();
      myExitCode.set(inspectContainerResponse.getState().getExitCode());
      // The exit code is kept even if the container still reports that it is running.
      if (inspectContainerResponse.getState().getRunning()) {
        LOG.debug("Container " + myContainerId + " has unexpected \"running\" state");
      }
      return true;
    }
    catch (NotFoundException e) {
      LOG.debug("Unable to get exit code of container " + myContainerId + ", because container is missing");
      // Returning false makes onCallbackComplete skip removal. Other exceptions propagate, but the
      // latch is still released.
      return false;
    }
  }

  private void stopContainerLater() {
    ApplicationManager.getApplication()
      .executeOnPooledThread(() -> {
        try {
          myDockerClient.stopContainerCmd(myContainerId).exec();
        }
        catch (NotModifiedException ignored) {
        }
        catch (NotFoundException ignored) {
        }
      });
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
  public HostAndPort getLocalTunnel(int remotePort) {
    // Pairs the Docker host with the same port number and opens no tunnel; in this class the
    // result is never null.
    return HostAndPort.fromParts(myDockerHost, remotePort);
  }

  @NotNull
  public PayloadWriterResultCallback getCallback() {
    return myCallback;
  }

  @SuppressWarnings("Duplicates")
  private static class MyPipedInputStream extends PipedInputStream {
    public MyPipedInputStream(PipedOutputStream src) throws IOException {
      super(src);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
      try {
        return super.read(b, off, len);
      }
      finally {
        // unblock threads that wait in PipedOutputStream#write
        notifyAll();
      }
    }
  }

  public static class Factory {
    @NotNull
    public static DockerExecProcess newProcess(@NotNull DockerClient dockerClient,
                                               @Nullable final String machineName,
                                               @NotNull String containerId,
                                               @NotNull String dockerHost, boolean removeContainer) {
      // Any non-empty machine name selects the subclass that supports tunnels, while null or ""
      // gives the plain process. The name is only tested, never passed on.
      if (StringUtil.isNotEmpty(machineName)) {
        return new DockerMachineExecProcess(dockerClient, containerId, dockerHost, removeContainer);
      }
      else {
        return new DockerExecProcess(dockerClient, containerId, dockerHost, removeContainer);
      }
    }
  }
}
