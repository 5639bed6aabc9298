/*
 * Runs Docker images as containers through a docker-java client, in one of two modes. execute
 * creates, starts and attaches to a container, blocks until it exits, collects its output and exit
 * code, then force-removes it. start creates, starts and attaches the same way but returns at once
 * with a DockerExecProcess. That process reads the container's stdout and stderr through pipes fed
 * by an attach callback, and the callback removes the container when its stream completes. Both
 * paths use createContainer, which adds extra environment entries and, if the image is missing,
 * pulls it under a progress indicator before retrying creation once.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.DockerClientException;
import com.github.dockerjava.api.NotFoundException;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.ExposedPorts;
import com.github.dockerjava.api.model.Frame;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.StreamType;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.github.dockerjava.core.DockerClientBuilder;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.async.ResultCallbackTemplate;
import com.github.dockerjava.jaxrs.DockerCmdExecFactoryImpl;
import com.google.common.base.Joiner;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for running docker images with specified options.
 */
public class DockerRuntime {
  /**
   * Shared by all static helpers; messages wrap container ids and image names in braces.
   */
  private static final Logger LOG = Logger.getInstance(DockerRuntime.class);
  /**
   * The class holds no instance state, so one shared instance is enough for getInstance.
   */
  private static final DockerRuntime INSTANCE = new DockerRuntime();

  @NotNull
  public ProcessOutput execute(@NotNull final DockerClientConfig dockerClientConfig,
                               @NotNull final String imageName,
                               @Nullable final String containerName,
                               @Nullable final String[] command,
                               @Nullable final String workingDir,
                               @NotNull final Map<String, String> env,
                               @Nullable final Volume[] volumes,
                               @Nullable final Bind[] binds,
                               @Nullable final VolumesFrom[] volumesFroms,
                               final boolean openForIncomingConnections) throws DockerRunContainerException {

    // A new client is built for every call from the given config; nothing is cached between runs.
    final DockerClient dockerClient = createDockerClient(dockerClientConfig);

    // The container is not interactive, publishes no ports and may trigger an image pull; binding
    // ports is left to the second start overload.
    final CreateContainerResponse containerResponse = createContainer(dockerClient, imageName, containerName, command,
                                                                      workingDir, env, volumes, binds, volumesFroms, false,
                                                                      new ExposedPorts(new ExposedPort[0]), new Ports(),
                                                                      openForIncomingConnections, true);

    LOG.debug("Container {" + containerResponse.getId() + "} created");

    // Warnings do not stop the run; they are only logged.
    if (containerResponse.getWarnings() != null && containerResponse.getWarnings().length != 0) {
      LOG.warn("Warnings during container creation: " + Arrays.toString(containerResponse.getWarnings()));
    }

    LOG.debug("Starting container {" + containerResponse.getId() + "}");

    dockerClient.startContainerCmd(containerResponse.getId()).exec();

    LOG.debug("Attaching to container {" + containerResponse.getId() + "}");

    // Output frames are decoded as UTF-8 by this callback, which later yields the collected
    // ProcessOutput.
    final ProcessOutputResultCallback attachResultCallback = new ProcessOutputResultCallback(Charset.forName("UTF-8"));

    // withLogs together with withFollowStream asks for output produced before the attach as well
    // as what follows. This matters because the container is already running by this point.
    dockerClient
      .attachContainerCmd(containerResponse.getId())
      .withStdOut()
      .withStdErr()
      .withLogs()
      .withFollowStream()
      .exec(attachResultCallback);

    try {
      LOG.debug("Waiting for container {" + containerResponse.getId() + "} to finish execution");

      // Blocks until the container stops and returns its exit status.
      final Integer exitCode = dockerClient.waitContainerCmd(containerResponse.getId()).exec();

      LOG.debug("Container {" + containerResponse.getId() + "} exit code {" + exitCode + "}");

      // After exit, the attach stream gets at most 100 ms to deliver frames still in flight.
      // onComplete is then called explicitly, so the output is read from a finished callback even
      // if the stream has not ended on its own.
      attachResultCallback.awaitCompletion(100, TimeUnit.MILLISECONDS);
      attachResultCallback.onComplete();

      final ProcessOutput processOutput = attachResultCallback.getProcessOutput();

      // The exit code from the wait call is stored into the output that the attach callback built.
      processOutput.setExitCode(exitCode);

      return processOutput;
    }
    catch (InterruptedException e) {
      // Interruption while waiting on the callback is reported as a run failure; the finally block
      // still removes the container.
      throw new DockerRunContainerException("Docker attach callback process has been interrupted", e);
    }
    finally {
      // Runs on return and on any exception thrown inside the try, so a finished or failed
      // container is not left behind.
      forceRemoveContainer(dockerClient, containerResponse.getId());
    }
  }

  @NotNull
  public DockerExecProcess start(@NotNull final DockerClientConfig dockerClientConfig,
                                 @Nullable final String machineName,
                                 @NotNull final String imageName,
                                 @Nullable final String containerName,
                                 @Nullable final String[] command,
                                 @Nullable final String workingDir,
                                 @NotNull final Map<String, String> env,
                                 @Nullable final Volume[] volumes,
                                 @Nullable final Bind[] binds,
                                 final boolean openForIncomingConnections) throws DockerRunContainerException {

    // Passes no volumes-from and an empty port pair, so the container publishes nothing.
    final DockerExecProcess dockerExecProcess = start(dockerClientConfig, machineName, imageName, containerName, command, workingDir,
                                                      env, volumes, binds,
                                                      null, openForIncomingConnections, emptyExposedPorts());

    return dockerExecProcess;
  }

  @NotNull
  public DockerExecProcess start(@NotNull final DockerClientConfig dockerClientConfig,
                                 @Nullable final String machineName,
                                 @NotNull final String imageName,
                                 @Nullable final String containerName,
                                 @Nullable final String[] command,
                                 @Nullable final String workingDir,
                                 @NotNull final Map<String, String> env,
                                 @Nullable final Volume[] volumes,
                                 @Nullable final Bind[] binds,
                                 @Nullable final VolumesFrom[] volumesFroms,
                                 final boolean openForIncomingConnections,
                                 @NotNull final Pair<ExposedPorts, Ports> ports) throws DockerRunContainerException {

    final DockerClient dockerClient = createDockerClient(dockerClientConfig);

    final String dockerHost = dockerClientConfig.getUri().getHost();

    final CreateContainerResponse containerResponse = createContainer(dockerClient, imageName, containerName, command,
                                                                      workingDir, env, volumes, binds, volumesFroms, false,
                                                                      ports.first, ports.second, openForIncomingConnections, true);

    LOG.debug("Container {" + containerResponse.getId() + "} created");

    if (containerResponse.getWarnings() != null && containerResponse.getWarnings().length != 0) {
      LOG.warn("Warnings during container creation: " + Arrays.toString(containerResponse.getWarnings()));
    }

    LOG.debug("Starting container {" + containerResponse.getId() + "}");

    dockerClient.startContainerCmd(containerResponse.getId()).exec();

    LOG.debug("Attaching to container {" + containerResponse.getId() + "}");

    // Returns as soon as the attach is set up and does not wait for the container. Removal happens
    // later in the callback's onComplete, when the attach stream finishes.
    return dockerClient
      .attachContainerCmd(containerResponse.getId())
      .withStdOut()
      .withStdErr()
      .withLogs()
      .withFollowStream()
      .exec(DockerExecProcessResultCallback.newInstance(dockerClient, machineName, containerResponse.getId(),
                                                        dockerHost))
      .getDockerExecProcess();
  }

  @NotNull
  public static Pair<ExposedPorts, Ports> emptyExposedPorts() {
    // Builds a fresh pair on each call: no exposed ports and an empty bindings set.
    return Pair.create(new ExposedPorts(new ExposedPort[0]), new Ports());
  }


  /**
   * Removal is best-effort: withForce also removes a running container, and any RuntimeException,
   * such as a container already gone, is swallowed.
   */
  private static void forceRemoveContainer(@NotNull final DockerClient dockerClient,
                                           @NotNull final String containerId) {

    try {
      LOG.debug("Killing and removing container {" + containerId + "}");

      dockerClient
        .removeContainerCmd(containerId)
        .withForce()
        .exec();
    }
    catch (RuntimeException ignored) {
    }
  }

  @NotNull
  public static CreateContainerResponse createContainer(@NotNull final DockerClient dockerClient,
                                                        @NotNull final String imageName,
                                                        @Nullable final String containerName,
                                                        @Nullable final String[] command,
                                                        @Nullable final String workingDir,
                                                        @NotNull final Map<String, String> envMap,
                                                        @Nullable final Volume[] volumes,
                                                        @Nullable final Bind[] binds,
                                                        @Nullable final VolumesFrom[] volumesFroms,
                                                        final boolean interactive,
                                                        @NotNull final ExposedPorts exposedPorts,
                                                        @NotNull final Ports portBindings,
                                                        final boolean openForIncomingConnections,
                                                        final boolean pullImageIfAbsent) {
    // The caller's entries are put into a new map, so the additions below go into env.
    HashMap<String, String> env = ContainerUtil.newHashMap(envMap);
    PythonEnvUtil.setPythonUnbuffered(env);
    // Each container run through here also gets JETBRAINS_REMOTE_RUN=1, after the caller's
    // variables have been copied in.
    env.put("JETBRAINS_REMOTE_RUN", "1");
    // passParentEnvironment is true, so any PATH entry is extended with ":$PATH" by
    // createEnvArray.
    final String[] commandEnv = createEnvArray(env, true);

    LOG.debug("Creating container based on image {" + imageName + "}" +
              " with command {" + joinNullable(command) + "}" + " with env {" + joinNullable(commandEnv) + "}" +
              " with volumes {" + joinNullable(volumes) + "}" + " with binds {" + joinNullable(binds) + "}" +
              " with exposed ports {" + joinNullable(exposedPorts.getExposedPorts()) + "}" +
              " with port bindings {" + portBindings.getBindings() + "}");

    // When interactive is false, stdin stays closed and no TTY is allocated, while stdout and
    // stderr are always attached.
    final CreateContainerCmd createContainerCmd = dockerClient
      .createContainerCmd(imageName)
      .withStdinOpen(interactive)
      .withAttachStdin(interactive)
      .withAttachStdout(true)
      .withAttachStderr(true)
      .withTty(interactive)
      .withEnv(commandEnv);

    // Host networking shares the host's network stack with the container; the exposed ports and
    // bindings below are still applied.
    if (openForIncomingConnections) {
      createContainerCmd.withNetworkMode("host");
    }

    // Every optional setting is applied only when non-null, so Docker's defaults hold otherwise.
    if (containerName != null) {
      createContainerCmd.withName(containerName);
    }

    if (command != null) {
      createContainerCmd.withCmd(command);
    }

    if (workingDir != null) {
      createContainerCmd.withWorkingDir(workingDir);
    }

    if (volumes != null) {
      createContainerCmd.withVolumes(volumes);
    }

    if (binds != null) {
      createContainerCmd.withBinds(binds);
    }

    if (volumesFroms != null) {
      createContainerCmd.withVolumesFrom(volumesFroms);
    }

    if (exposedPorts.getExposedPorts() != null) {
      createContainerCmd.withExposedPorts(exposedPorts.getExposedPorts());
    }

    // The whole Ports object is passed on, not just the map that was checked.
    if (portBindings.getBindings() != null) {
      createContainerCmd.withPortBindings(portBindings);
    }

    try {
      return createContainerCmd.exec();
    }
    catch (NotFoundException e) {
      // Only a missing-image NotFoundException leads to a pull, and only when the caller allows
      // it. Any other not-found error is rethrown unchanged.
      if (pullImageIfAbsent && DockerUtil.isNoSuchImageCause(e.getMessage())) {
        LOG.debug("Image {", imageName, "} has not been found", e);

        executePullImageTask(dockerClient, imageName);

        // The same command object is executed once more after the pull. A second failure
        // propagates to the caller with no further retry.
        return createContainerCmd.exec();
      }
      else {
        throw e;
      }
    }
  }

  private static void executePullImageTask(@NotNull final DockerClient dockerClient,
                                           @NotNull final String imageName)
    throws DockerClientException {

    // Holds any RuntimeException from the task body so it can be rethrown on the calling thread
    // after the task ends.
    final Ref<RuntimeException> exception = Ref.create();

    // A cancellable modal task with no project, titled with the pulling message for the image.
    final Task.Modal task = new Task.Modal(null, getInitialIndicatorText(imageName), true) {
      @Override
      @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          pullImage(dockerClient, imageName, indicator);
        }
        catch (RuntimeException e) {
          exception.set(e);
        }
      }
    };

    // With no progress indicator on this thread, the modal task is run through the UI thread and
    // this call waits for it. Otherwise the task body runs right here, reusing the indicator that
    // already exists.
    if (!ProgressManager.getInstance().hasProgressIndicator()) {
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          ProgressManager.getInstance().run(task);
        }
      });
    }
    else {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }

    // The pull's failure is rethrown after the task has ended.
    if (!exception.isNull()) {
      throw exception.get();
    }
  }

  @NotNull
  public static String getInitialIndicatorText(@NotNull String imageName) {
    // For image "python:3" this gives: Pulling "python:3" image...
    return "Pulling \"" + imageName + "\" image...";
  }

  private static void pullImage(@NotNull final DockerClient dockerClient,
                                @NotNull final String imageName,
                                @NotNull final ProgressIndicator indicator) throws DockerClientException {

    LOG.debug("Pull image {" + imageName + "}");

    try {
      final PullImageWithProgressResultCallback callback =
        dockerClient
          .pullImageCmd(imageName)
          .exec(new PullImageWithProgressResultCallback(indicator, imageName));

      // Blocks until the pull completes; a failure comes out as DockerClientException.
      callback.awaitSuccess();

      LOG.debug("Docker image {" + imageName + "} pulled successfully");
    }
    catch (DockerClientException e) {
      // Failures are logged at debug level only and rethrown for executePullImageTask to surface.
      LOG.debug("Failed to pull docker image {" + imageName + "}", e);
      throw e;
    }
  }

  @NotNull
  private static Object joinNullable(@Nullable final Object[] command) {
    // Used only for log text: null gives "", and {"python", "-u"} gives "python, -u".
    return command == null ? "" : Joiner.on(", ").join(command);
  }

  @NotNull
  public static DockerClient createDockerClient(@NotNull final DockerClientConfig config) {
    // The connection pool allows up to 100 connections in total and 100 to a single route.
    final DockerCmdExecFactoryImpl dockerCmdExecFactory = new DockerCmdExecFactoryImpl()
      .withMaxTotalConnections(100)
      .withMaxPerRouteConnections(100);

    final DockerClientBuilder clientBuilder = DockerClientBuilder
      .getInstance(config)
      .withDockerCmdExecFactory(dockerCmdExecFactory);

    final DockerClient dockerClient = clientBuilder.build();

    // The info call is an extra round trip to the daemon, made only when debug logging is on.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Docker info: ", dockerClient.infoCmd().exec());
    }

    return dockerClient;
  }

  @NotNull
  private static String[] createEnvArray(@NotNull final Map<String, String> env, boolean passParentEnvironment) {
    // Turns each entry into "KEY=VALUE" form; entries with a null value are skipped entirely.
    final ArrayList<String> objects = ContainerUtil.newArrayList();

    for (final Map.Entry<String, String> entry : env.entrySet()) {
      String value = entry.getValue();
      if (value != null) {
        String key = entry.getKey();
        //noinspection SpellCheckingInspection
        if (passParentEnvironment && "PATH".equalsIgnoreCase(key)) {
          value += ":$PATH";
        }

        objects.add(key + "=" + value);
      }
    }

    return ArrayUtil.toStringArray(objects);
  }

  @NotNull
  public static DockerRuntime getInstance() {
    return INSTANCE;
  }

  @NotNull
  public List<Image> images(@NotNull DockerClientConfig config) {
    final DockerClient client = createDockerClient(config);
    return client.listImagesCmd().exec();
  }

  /**
   * Bridges attach frames to stream readers. Each output frame is written into a pipe whose read
   * end belongs to the DockerExecProcess built in the constructor.
   */
  private static class DockerExecProcessResultCallback extends ResultCallbackTemplate<DockerExecProcessResultCallback, Frame> {
    @NotNull private final DockerClient myDockerClient;
    @NotNull private final String myContainerId;

    /**
     * Write end of the stdout pipe, fed by onNext; myStdout is its read end.
     */
    @NotNull private final PipedOutputStream myStdoutEnter;
    @NotNull private final PipedInputStream myStdout;

    /**
     * Same pairing for stderr.
     */
    @NotNull private final PipedOutputStream myStderrEnter;
    @NotNull private final PipedInputStream myStderr;

    @NotNull private final DockerExecProcess myDockerExecProcess;

    private DockerExecProcessResultCallback(@NotNull final DockerClient dockerClient,
                                            String machineName,
                                            @NotNull final String containerId,
                                            @NotNull final String dockerHost) throws IOException {
      super();

      myDockerClient = dockerClient;
      myContainerId = containerId;
      myStdoutEnter = new PipedOutputStream();
      myStdout = new PipedInputStream(myStdoutEnter);
      myStderrEnter = new PipedOutputStream();
      myStderr = new PipedInputStream(myStderrEnter);
      // A non-empty machine name selects DockerMachineExecProcess. Null or empty selects the plain
      // DockerExecProcess.
      if (StringUtil.isNotEmpty(machineName)) {
        // Input written to the process is discarded, since the container is created without stdin.
        myDockerExecProcess = new DockerMachineExecProcess(dockerClient, containerId, new NullOutputStream(), myStdout, myStderr,
                                                           dockerHost);
      }
      else {
        myDockerExecProcess = new DockerExecProcess(dockerClient, containerId, new NullOutputStream(), myStdout, myStderr, dockerHost);
      }
    }

    @Override
    public void onNext(Frame object) {
      try {
        // STDOUT and RAW frames go to the stdout pipe and STDERR frames to the stderr pipe. Any
        // other stream type is dropped.
        if (object.getStreamType() == StreamType.STDOUT || object.getStreamType() == StreamType.RAW) {
          // A piped write blocks once the pipe buffer is full, until the process side reads; so
          // the returned process's streams must be drained.
          myStdoutEnter.write(object.getPayload());
        }
        else if (object.getStreamType() == StreamType.STDERR) {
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
        // The container is removed even if the parent's completion handling throws.
        super.onComplete();
      }
      finally {
        forceRemoveContainer(myDockerClient, myContainerId);
      }
    }

    @NotNull
    public DockerExecProcess getDockerExecProcess() {
      return myDockerExecProcess;
    }

    /**
     * Wraps the IOException that the pipe constructors declare into an unchecked exception, so the
     * call can sit inside the attach chain in start.
     */
    public static DockerExecProcessResultCallback newInstance(@NotNull final DockerClient dockerClient,
                                                              String machineName,
                                                              @NotNull final String containerId,
                                                              @NotNull final String dockerHost) {
      try {
        return new DockerExecProcessResultCallback(dockerClient, machineName, containerId, dockerHost);
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Accepts and discards every write; it is the stdin of the exec processes built above.
   */
  private static class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {}

    @Override
    public void write(byte[] b) {}

    @Override
    public void write(byte[] b, int off, int len) {}
  }
}
