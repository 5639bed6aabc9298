/*
 * Runs commands in Docker containers through a docker-java client and manages the containers'
 * lifetime. Both execute and start go through createContainer, which extends the environment,
 * applies each optional argument that is non-null and, if the image is missing, pulls it under a
 * progress indicator and retries once. execute starts the container, attaches, waits for exit,
 * returns the captured output and force-removes the container in every case. start attaches,
 * starts and returns a live process object without removing the container. images lists local
 * images minus helper images, and createDockerClient builds a client with a pooled connection
 * factory.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.DockerClientException;
import com.github.dockerjava.api.NotFoundException;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.command.CreateContainerResponse;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPorts;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.Volume;
import com.github.dockerjava.api.model.VolumesFrom;
import com.github.dockerjava.core.DockerClientBuilder;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.jaxrs.DockerCmdExecFactoryImpl;
import com.google.common.base.Joiner;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.python.sdk.PythonEnvUtil;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The wrapper around docker-client Java API for simple interaction with docker daemon.
 * <p>
 * It contains several composite methods like {@link #execute}, {@link #start}
 * which does useful stuff for actual Docker API routines.
 */
public class DockerRuntime {
  private static final Logger LOG = Logger.getInstance(DockerRuntime.class);

  /**
   * Shared instance handed out by getInstance; the class keeps no per-instance state, so one
   * object serves every caller.
   */
  private static final DockerRuntime INSTANCE = new DockerRuntime();

  /**
   * Blocking run: the result's exit code comes from the daemon's wait call and its text from the
   * attach stream. The container is created non-interactive, gets no exposed ports or port
   * bindings, and its image is pulled if absent.
   */
  @NotNull
  public ProcessOutput execute(@NotNull DockerClient dockerClient,
                               @NotNull String imageName,
                               @Nullable String containerName,
                               @Nullable String[] command,
                               @Nullable String workingDir,
                               @NotNull Map<String, String> env,
                               @Nullable Volume[] volumes,
                               @Nullable Bind[] binds,
                               @Nullable VolumesFrom[] volumesFroms,
                               boolean openForIncomingConnections)
    throws DockerRunContainerException {

    CreateContainerResponse containerResponse = createContainer(dockerClient, imageName, containerName, command, workingDir, env,
                                                                volumes, binds, volumesFroms, false, new ExposedPorts(), new Ports(),
                                                                openForIncomingConnections, true);

    LOG.debug("Container {" + containerResponse.getId() + "} created");

    // Warnings do not stop the run; they are only logged.
    if (containerResponse.getWarnings() != null && containerResponse.getWarnings().length != 0) {
      LOG.warn("Warnings during container creation: " + Arrays.toString(containerResponse.getWarnings()));
    }

    LOG.debug("Starting container {" + containerResponse.getId() + "}");
    // Here the container is started before attaching, so early output could be missed; withLogs on
    // the attach below asks the daemon to replay output already produced.
    dockerClient.startContainerCmd(containerResponse.getId())
                .exec();

    LOG.debug("Attaching to container {" + containerResponse.getId() + "}");
    // Output bytes from both streams are decoded as UTF-8 into a single ProcessOutput.
    final ProcessOutputResultCallback resultCallback = new ProcessOutputResultCallback(Charset.forName("UTF-8"));
    dockerClient.attachContainerCmd(containerResponse.getId())
                .withStdOut()
                .withStdErr()
                .withLogs()
                .withFollowStream()
                .exec(resultCallback);

    try {
      LOG.debug("Waiting for container {" + containerResponse.getId() + "} to finish execution");
      // Blocks until the container exits and yields its exit status, which is later stored on the
      // returned output.
      Integer exitCode = dockerClient.waitContainerCmd(containerResponse.getId())
                                     .exec();

      LOG.debug("Container {" + containerResponse.getId() + "} exit code {" + exitCode + "}");

      // After the exit, the attach stream gets at most 100 ms to deliver its remaining frames; the
      // boolean result is ignored and onComplete is called explicitly so the callback is closed
      // either way.
      resultCallback.awaitCompletion(100, TimeUnit.MILLISECONDS);
      resultCallback.onComplete();

      final ProcessOutput processOutput = resultCallback.getProcessOutput();
      processOutput.setExitCode(exitCode);

      return processOutput;
    }
    catch (InterruptedException e) {
      // Only an interruption while waiting for the callback lands here; the container is still
      // removed by the finally block.
      throw new DockerRunContainerException("Docker attach callback process has been interrupted", e);
    }
    finally {
      // Runs on success, interruption or any runtime error, so no container from execute outlives
      // the call.
      forceRemoveContainer(dockerClient, containerResponse.getId());
    }
  }

  /**
   * Non-blocking variant: returns a process object wired to the container's streams, while the
   * container keeps running. The caller supplies ports, for example emptyExposedPorts() when none
   * are needed.
   */
  @NotNull
  public DockerExecProcess start(@NotNull DockerClient dockerClient,
                                 @NotNull String dockerHost,
                                 @Nullable String machineName,
                                 @NotNull String imageName,
                                 @Nullable String containerName,
                                 @Nullable String[] command,
                                 @Nullable String workingDir,
                                 @NotNull Map<String, String> env,
                                 @Nullable Volume[] volumes,
                                 @Nullable Bind[] binds,
                                 @Nullable VolumesFrom[] volumesFroms,
                                 boolean openForIncomingConnections,
                                 @NotNull Pair<ExposedPorts, Ports> ports)
    throws DockerRunContainerException {

    CreateContainerResponse containerResponse = createContainer(dockerClient, imageName, containerName, command, workingDir, env,
                                                                volumes, binds, volumesFroms, false, ports.first, ports.second,
                                                                openForIncomingConnections, true);

    LOG.debug("Container {" + containerResponse.getId() + "} created");
    if (containerResponse.getWarnings() != null && containerResponse.getWarnings().length != 0) {
      LOG.warn("Warnings during container creation: " + Arrays.toString(containerResponse.getWarnings()));
    }

    LOG.debug("Attaching to container {" + containerResponse.getId() + "}");
    // The callback is created first because the process object takes its stdout and stderr streams
    // from it.
    DockerExecProcessResultCallback callback = DockerExecProcessResultCallback.newInstance(dockerClient, containerResponse.getId());
    DockerExecProcess process = createDockerExecProcess(callback, dockerClient, machineName, containerResponse.getId(), dockerHost);

    // Attaching before the start call means the callback is registered before the container
    // produces any output.
    dockerClient.attachContainerCmd(containerResponse.getId())
                .withStdOut()
                .withStdErr()
                .withLogs()
                .withFollowStream()
                .exec(callback);

    LOG.debug("Starting container {" + containerResponse.getId() + "}");
    dockerClient.startContainerCmd(containerResponse.getId())
                .exec();

    return process;
  }

  /**
   * Chooses the process class by machineName: null or empty gives DockerExecProcess, any other
   * value gives DockerMachineExecProcess. Both get a discarding stream as stdin, so anything
   * written to the process input is dropped.
   */
  @NotNull
  private static DockerExecProcess createDockerExecProcess(@NotNull DockerExecProcessResultCallback execCallback,
                                                           @NotNull DockerClient dockerClient,
                                                           @Nullable String machineName,
                                                           @NotNull String containerId,
                                                           @NotNull String dockerHost) {
    if (!StringUtil.isNotEmpty(machineName)) {
      DockerExecProcess process =
        new DockerExecProcess(dockerClient, containerId, new NullOutputStream(), execCallback.getStdout(),
                              execCallback.getStderr(), dockerHost, execCallback);
      return process;
    }
    else {
      DockerMachineExecProcess process =
        new DockerMachineExecProcess(dockerClient, containerId, new NullOutputStream(), execCallback.getStdout(),
                                     execCallback.getStderr(), dockerHost, execCallback);
      return process;
    }
  }


  /**
   * A fresh pair on every call, so a caller can modify it without affecting others.
   */
  @NotNull
  public static Pair<ExposedPorts, Ports> emptyExposedPorts() {
    return Pair.create(new ExposedPorts(), new Ports());
  }

  private static class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
  }

  /**
   * Force removal also removes a container that is still running. Any RuntimeException, such as a
   * container that is already gone, is swallowed so cleanup cannot replace the result or exception
   * of the caller.
   */
  public static void forceRemoveContainer(@NotNull DockerClient dockerClient, @NotNull String containerId) {
    //noinspection EmptyCatchBlock
    try {
      LOG.debug("Killing and removing container {" + containerId + "}");
      dockerClient.removeContainerCmd(containerId)
                  .withForce()
                  .exec();
    }
    catch (RuntimeException e) {
      // pass
    }
  }

  /**
   * Builds and runs the create command. interactive controls stdin and TTY together, while stdout
   * and stderr are always attached. Each nullable array is applied only when non-null. The Python
   * unbuffered setting and JETBRAINS_REMOTE_RUN=1 are added to every container's environment.
   */
  @NotNull
  public static CreateContainerResponse createContainer(@NotNull DockerClient dockerClient,
                                                        @NotNull String imageName,
                                                        @Nullable String containerName,
                                                        @Nullable String[] command,
                                                        @Nullable String workingDir,
                                                        @NotNull Map<String, String> envMap,
                                                        @Nullable Volume[] volumes,
                                                        @Nullable Bind[] binds,
                                                        @Nullable VolumesFrom[] volumesFroms,
                                                        boolean interactive,
                                                        @NotNull ExposedPorts exposedPorts,
                                                        @NotNull Ports portBindings,
                                                        boolean openForIncomingConnections,
                                                        boolean pullImageIfAbsent) {
    // The entries added next go into this new map, so the caller's envMap is left unchanged.
    Map<String, String> env = ContainerUtil.newHashMap(envMap);
    PythonEnvUtil.setPythonUnbuffered(env);
    env.put("JETBRAINS_REMOTE_RUN", "1");

    // passParentEnvironment is true here, so a PATH entry gets ":$PATH" appended.
    String[] commandEnv = createEnvArray(env, true);

    LOG.debug("Creating container based on image {" + imageName + "} with command {" + joinNullable(command) + "}"
              + " with env {" + joinNullable(commandEnv) + "} with volumes {" + joinNullable(volumes) + "}"
              + " with binds {" + joinNullable(binds) + "}" + " with exposed ports {" + joinNullable(exposedPorts.getExposedPorts()) + "}"
              + " with port bindings {" + portBindings.getBindings() + "}"
    );

    CreateContainerCmd createContainerCmd = dockerClient.createContainerCmd(imageName)
                                                        .withStdinOpen(interactive)
                                                        .withAttachStdin(interactive)
                                                        .withAttachStdout(true)
                                                        .withAttachStderr(true)
                                                        .withTty(interactive)
                                                        .withEnv(commandEnv);

    if (openForIncomingConnections) {
      // Host networking lets the container accept incoming connections on the host's ports
      createContainerCmd.withNetworkMode("host");
    }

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
    // A null exposed-port array or bindings map from empty ExposedPorts or Ports objects leaves
    // that option off the command.
    if (exposedPorts.getExposedPorts() != null) {
      createContainerCmd.withExposedPorts(exposedPorts.getExposedPorts());
    }
    if (portBindings.getBindings() != null) {
      createContainerCmd.withPortBindings(portBindings);
    }

    try {
      // Only a NotFoundException is handled below; other failures propagate to the caller
      // unchanged.
      return createContainerCmd.exec();
    }
    catch (NotFoundException e) {
      // A retry happens only when pulling is allowed and the message says the image is missing.
      // Any other not-found case, such as an absent volume container, is rethrown.
      if (pullImageIfAbsent && DockerUtil.isNoSuchImageCause(e.getMessage())) {
        LOG.debug("Image {", imageName, "} has not been found", e);
        executePullImageTask(dockerClient, imageName);

        // Reuses the same command after the pull; a second failure is not caught and reaches the
        // caller.
        return createContainerCmd.exec();
      }
      else {
        throw e;
      }
    }
  }

  /**
   * Pulls inside a modal, cancellable progress task. A RuntimeException thrown inside the task is
   * stored in the Ref and rethrown here on the calling thread once the task has finished.
   */
  private static void executePullImageTask(@NotNull final DockerClient dockerClient,
                                           @NotNull final String imageName) throws DockerClientException {
    final Ref<RuntimeException> exception = Ref.create();
    final Task.Modal task = new Task.Modal(null, getInitialIndicatorText(imageName), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          pullImage(dockerClient, imageName, indicator);
        }
        catch (RuntimeException e) {
          exception.set(e);
        }
      }
    };

    final ProgressManager progressManager = ProgressManager.getInstance();
    if (!progressManager.hasProgressIndicator()) {
      // No indicator yet: run the modal task on the UI thread and wait for it
      UIUtil.invokeAndWaitIfNeeded(new Runnable() {
        @Override
        public void run() {
          progressManager.run(task);
        }
      });
    }
    else {
      // A progress indicator is already active, so the pull runs on the current thread and reports
      // to that indicator instead of opening a new dialog.
      task.run(progressManager.getProgressIndicator());
    }

    if (!exception.isNull()) {
      throw exception.get();
    }
  }

  /**
   * Also public so other code can show the same text; for image "python:3" it returns Pulling
   * "python:3" image...
   */
  @NotNull
  public static String getInitialIndicatorText(@NotNull String imageName) {
    return "Pulling \"" + imageName + "\" image...";
  }

  private static void pullImage(@NotNull DockerClient dockerClient,
                                @NotNull String imageName,
                                @NotNull ProgressIndicator indicator) throws DockerClientException {
    LOG.debug("Pull image {" + imageName + "}");
    try {
      // awaitSuccess blocks until the pull stream ends and throws if the pull failed; the callback
      // passes progress to the indicator meanwhile.
      dockerClient.pullImageCmd(imageName)
                  .exec(new PullImageWithProgressResultCallback(indicator, imageName))
                  .awaitSuccess();
      LOG.debug("Docker image {" + imageName + "} pulled successfully");
    }
    catch (DockerClientException e) {
      // Only logged at debug level and rethrown, so the caller decides how to report it.
      LOG.debug("Failed to pull docker image {" + imageName + "}", e);
      throw e;
    }
  }

  /**
   * Log helper: a null array becomes an empty string instead of failing in Joiner.
   */
  @NotNull
  private static Object joinNullable(@Nullable Object[] command) {
    return command == null ? "" : Joiner.on(", ").join(command);
  }

  @NotNull
  public static DockerClient createDockerClient(@NotNull DockerClientConfig config) {
    // Raises the connection pool limits to 100 in total and per route, so several commands to one
    // daemon can use connections at the same time.
    DockerCmdExecFactoryImpl dockerCmdExecFactory = new DockerCmdExecFactoryImpl()
      .withMaxTotalConnections(100)
      .withMaxPerRouteConnections(100);

    DockerClientBuilder clientBuilder = DockerClientBuilder.getInstance(config)
                                                           .withDockerCmdExecFactory(dockerCmdExecFactory);

    DockerClient dockerClient = clientBuilder.build();

    // The info call is an extra round trip to the daemon, so it is made only when debug logging is
    // on.
    if (LOG.isDebugEnabled()) {
      LOG.debug("Docker info: ", dockerClient.infoCmd().exec());
    }

    return dockerClient;
  }

  /**
   * Turns the map into KEY=VALUE strings and skips entries whose value is null. The key is matched
   * case-insensitively, so with passParentEnvironment a value "/opt/venv/bin" for "Path" becomes
   * "Path=/opt/venv/bin:$PATH". The text $PATH is appended literally, not expanded here.
   */
  @NotNull
  private static String[] createEnvArray(@NotNull Map<String, String> env, boolean passParentEnvironment) {
    List<String> variables = ContainerUtil.newArrayList();
    for (Map.Entry<String, String> entry : env.entrySet()) {
      String value = entry.getValue();
      if (value != null) {
        String key = entry.getKey();
        if (passParentEnvironment && "PATH".equalsIgnoreCase(key)) {
          value += ":$PATH";
        }
        variables.add(key + "=" + value);
      }
    }

    return ArrayUtil.toStringArray(variables);
  }

  @NotNull
  public static DockerRuntime getInstance() {
    return INSTANCE;
  }

  @NotNull
  public List<Image> images(@NotNull DockerClientConfig config) {
    final DockerClient client = createDockerClient(config);
    final List<Image> allImages = new ArrayList<Image>(client.listImagesCmd().exec());
    final String helpersImagesFilter = "{\"label\":[\"com.jetbrains.pycharm_helpers.version\"]}";
    final List<Image> helpers = client.listImagesCmd().withFilters(helpersImagesFilter).exec();
    // Keeps an image only if none of its repo tags starts with "pycharm_helpers:" and its id
    // matches none of the labelled images. The id check also drops labelled images that have no
    // such tag.
    return ContainerUtil.filter(allImages, new Condition<Image>() {
      @Override
      public boolean value(final Image image) {
        final boolean isPycharmHelpersImage = ContainerUtil.exists(image.getRepoTags(), new Condition<String>() {
          @Override
          public boolean value(String repoTag) {
            return StringUtil.startsWith(repoTag, "pycharm_helpers:");
          }
        });
        final boolean isPycharmHelpersWithoutRepoTag = ContainerUtil.exists(helpers, new Condition<Image>() {
          @Override
          public boolean value(Image helpersImage) {
            return StringUtil.equals(image.getId(), helpersImage.getId());
          }
        });
        return !isPycharmHelpersImage && !isPycharmHelpersWithoutRepoTag;
      }
    });
  }
}
