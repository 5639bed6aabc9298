/*
 * Starts one docker-compose service with a replaced command and hands back the process attached to
 * that service's container. exec checks the command and writes an override compose file for the
 * service to a temporary file. It then builds an up runtime from the found configuration files
 * plus that override, and calls up. up runs docker-compose under a progress indicator and reads
 * its stdout line by line. It starts each container that docker-compose names and attaches only to
 * the first container of the requested service. The outcome travels through a SettableFuture that
 * exec waits on, and a null value there becomes an IllegalStateException.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.WrappedNotModifiedException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ex.ProgressIndicatorEx;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.docker.compose.DockerComposeClient;
import com.jetbrains.python.docker.compose.DockerComposeProcessStarterManager;
import com.jetbrains.python.docker.compose.configuration.beans.DockerComposeConfigurationSerializer;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.jetbrains.python.docker.compose.configuration.util.DockerComposeConfigurationUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public class ComposeServiceUpCmdExec {
  /**
   * Used both as the progress task title and as the prefix of the cancellation message that up
   * sets on the future.
   */
  private static final String DOCKER_COMPOSE_UP_CMD_TITLE = "docker-compose up";
  private static final Logger LOG = Logger.getInstance(ComposeServiceUpCmdExec.class);
  @NotNull private final DockerComposeClient myDockerComposeClient;

  public ComposeServiceUpCmdExec(@NotNull DockerComposeClient client) { myDockerComposeClient = client; }

  @NotNull
  public ComposeServiceUpCmdResult exec(@NotNull ComposeServiceUpCmd cmd) throws IOException, InterruptedException,
                                                                                 ServerRuntimeException {
    if (ContainerUtil.isEmpty(cmd.getConfigurationPaths())) {
      throw new IllegalArgumentException("Compose configuration path must be defined");
    }
    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException("Compose service name must be defined");
    }

    // The first path found is the main configuration. It serves as the base for the override
    // builder and as the key passed to runDockerComposeContainer in up.
    final List<Path> paths = DockerComposeConfigurationUtil.findConfigurationFiles(cmd.getConfigurationPaths());
    final Path mainConfigurationPath = paths.iterator().next();

    // Named volumes from the bindings are passed to the builder so the override can declare them
    // next to the service.
    final Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(cmd.getVolumesBinding());
    final DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = ServiceCmdExecUtils
      .createConfigurationBuilder(mainConfigurationPath, namedVolumes);
    // The override blanks the entrypoint with an empty line and sets the command and the other run
    // options on the requested service.
    configurationBuilder
      .addService(cmd.getServiceName())
      .withEntrypointLine("")
      .withCommand(cmd.getCommand())
      .withWorkingDir(cmd.getWorkingDir())
      .withEnvironment(cmd.getEnvironment())
      .withVolumesFrom(cmd.getVolumesFrom())
      .withBindVolumes(cmd.getVolumesBinding())
      .withUser(cmd.getUser())
      .withRestartPolicy(cmd.getRestartPolicy());

    final DockerComposeConfiguration override = configurationBuilder.build();
    final File tempFile = ServiceCmdExecUtils.createTempDockerComposeOverrideYml();
    // The writer is closed in finally, so the override file is flushed and complete before
    // docker-compose is asked to read it.
    final FileWriter output = new FileWriter(tempFile);
    try {
      DockerComposeConfigurationSerializer.newInstance().serialize(output, override);
    }
    finally {
      output.close();
    }

    // the override file comes after the found configuration files
    final RemoteDockerApplicationRuntime applicationRuntime = myDockerComposeClient
      .createUpContainer()
      .withConfigurationFiles(ImmutableList
                                .<Path>builder()
                                .addAll(paths)
                                .add(tempFile.toPath())
                                .build())
      .withEnvs(cmd.getEnvs())
      .exec();
    // The future is completed inside up, either from the output loop or from its finally block.
    // get() therefore returns a process, null, or an ExecutionException.
    final Future<DockerExecProcess> targetServiceFuture =
      up(mainConfigurationPath, cmd, applicationRuntime, DOCKER_COMPOSE_UP_CMD_TITLE);
    DockerExecProcess targetServiceProcess;
    try {
      targetServiceProcess = targetServiceFuture.get();
    } catch (final ExecutionException ex) {
      // Guava's propagate rethrows an unchecked cause as it is and wraps a checked cause in a
      // RuntimeException.
      throw Throwables.propagate(ex.getCause());
    }
    // Null comes only from up's finally branch. No start line named the service's container, and
    // the parsed output showed no running container for it.
    if (targetServiceProcess == null) {
      LOG.warn("Failed to locate container name for service \"" + cmd.getServiceName() + "\" in docker-compose output");
      throw new IllegalStateException("Unable to locate container name for service \"" + cmd.getServiceName() +
                                      "\" from docker-compose output");
    }
    final ComposeServiceUpCmdResult result = new ComposeServiceUpCmdResult(targetServiceProcess);
    return result;
  }

  /**
   * Runs docker-compose for the service and returns a future holding the target container's
   * process. The future holds null when no container of the service was started, and an exception
   * on failure or cancellation.
   */
  @NotNull
  private SettableFuture<DockerExecProcess> up(@NotNull final Path mainConfigurationPath,
                                               @NotNull final AbstractServiceCmd<?> cmd,
                                               @NotNull final RemoteDockerApplicationRuntime applicationRuntime,
                                               @NotNull final String title) {

    final SettableFuture<DockerExecProcess> resultFuture = SettableFuture.create();
    final Task.Modal task = new Task.Modal(null, title, true) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        // Lets the finally block tell a user cancel apart from other endings. The cancel delegate
        // sets this flag.
        final AtomicBoolean progressCancelled = new AtomicBoolean(false);
        final ProcessOutput processOutput = new ProcessOutput();
        try {
          // The task thread is captured here so that cancel, which may be called from another
          // thread, interrupts this thread and breaks its blocking reads.
          final Thread currentThread = Thread.currentThread();
          if (indicator instanceof ProgressIndicatorEx) {
            ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
              @Override
              public void cancel() {
                progressCancelled.set(true);
                currentThread.interrupt();
              }
            });
          }
          DockerComposeProcessStarterManager.getInstance().runDockerComposeContainer(mainConfigurationPath, () -> {
            try {
              final DockerExecProcess process = DockerExecProcess.Factory.startProcessWithRemove(applicationRuntime);
              try (final Scanner stdout = new Scanner(process.getInputStream()); final PrintWriter stdin = new PrintWriter(process.getOutputStream(), true)) {

                DockerExecProcess targetServiceProcess = null;

                // The loop keeps reading after the target is found, so later containers in the
                // output are still started until docker-compose closes stdout.
                while (stdout.hasNextLine()) {
                  final String line = stdout.nextLine();
                  processOutput.appendStdout(line);

                  // Yields a container name for lines that request a container start, and null for
                  // every other line.
                  final String currentContainerName = ServiceCmdExecUtils.parseDockerStartCmd(line);
                  final RemoteDockerApplicationRuntime currentContainer = currentContainerName == null
                                                                          ? null
                                                                          : applicationRuntime.getDockerRuntime().findContainerByName(
                      currentContainerName);
                  if (currentContainer != null) {
                    boolean thisIsTargetService = false;
                    // Only the first container matching the service becomes the target. Later
                    // matches are logged as ambiguous, then started without attaching.
                    if (ServiceCmdExecUtils.isServiceContainerName(currentContainerName, cmd.getServiceName())) {
                      if (targetServiceProcess == null) {
                        LOG.debug("Primary service container found {" + currentContainerName + "}");
                        thisIsTargetService = true;
                      } else {
                        LOG.warn("Ambiguous primary service container found {" + currentContainerName + "}");
                      }
                    }

                    LOG.debug("Starting service container {" + currentContainerName + "}");
                    try {
                      if (thisIsTargetService) {
                        // Only the target container is attached, and the attach happens before
                        // start.
                        currentContainer.attach();
                      }
                      currentContainer.start();
                      if (thisIsTargetService) {
                        targetServiceProcess = DockerExecProcess.Factory.newProcess(currentContainer, false);
                        resultFuture.set(targetServiceProcess);
                      }
                    }
                    catch (WrappedNotModifiedException e) {
                      if (thisIsTargetService) {
                        resultFuture.setException(new RemoteSdkException("Service \"" + cmd.getServiceName() + "\" already started"));
                        process.destroy();
                      }
                    }
                    finally {
                      // Sits in finally so the line is sent after failed starts too, not just
                      // after successful ones.
                      stdin.println(); // write an empty line to docker-compose after each container start attempt
                    }
                  }
                  else {
                    // Output lines that start no known container are shown as the indicator's
                    // secondary text.
                    indicator.setText2(line);
                  }
                }
              }

              try {
                // Stderr is collected only after stdout ends. The finally block parses
                // processOutput to find running service containers. A read failure here is
                // ignored.
                processOutput.appendStderr(IOUtils.toString(process.getErrorStream()));
              }
              catch (IOException ignored) {
              }
            }
            catch (ServerRuntimeException | RemoteSdkException e) {
              // These failures are only logged. Because resultFuture is still unset, the finally
              // block decides the outcome.
              LOG.info(e);
            }
          });
        }
        finally {
          // The finally block always completes the future, so exec's get() cannot wait forever. A
          // cancel sets an exception. Otherwise the output is searched: a service container there
          // means it was already running, which also sets an exception. If none is found the
          // future is set to null.
          if (!resultFuture.isDone()) {
            if (progressCancelled.get()) {
              resultFuture.setException(new RuntimeException(title + " process cancelled"));
            } else {
              final ServiceCmdExecUtils.ServiceContainers serviceContainers = ServiceCmdExecUtils.listServiceContainerNames(processOutput);
              final Optional<String> serviceContainerName = ServiceCmdExecUtils.tryFindServiceContainerName(
                serviceContainers, cmd.getServiceName());
              if (serviceContainerName.isPresent()) {
                resultFuture.setException(new RuntimeException("Cannot attach to already running service \"" + cmd.getServiceName() +
                                                               "\""));
              }
              else {
                resultFuture.set(null);
              }
            }
          } else {
            // A cancel after the target started is only logged, and the future keeps the attached
            // process.
            if (progressCancelled.get()) {
              LOG.debug("docker-compose process cancelled after target service " + cmd.getServiceName() + " has been started");
            }
          }
        }
      }
    };

    // With an indicator already present, the task runs at once on this thread, so the future is
    // complete when returned. Otherwise the modal task is run through invokeAndWait with
    // ModalityState.any().
    if (ProgressManager.getInstance().hasProgressIndicator()) {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }
    else {
      ApplicationManager.getApplication().invokeAndWait(() -> ProgressManager.getInstance().run(task), ModalityState.any());
    }

    return resultFuture;
  }
}
