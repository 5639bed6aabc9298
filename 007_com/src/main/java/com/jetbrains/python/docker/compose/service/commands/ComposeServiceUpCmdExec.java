/*
 * Starts one docker-compose service with caller-supplied settings and returns a process attached
 * to that service's container. exec checks its inputs and writes an override compose file from the
 * command's settings. It then creates a compose "up" container over the original files plus the
 * override and hands that container id to up. up drives that container inside a cancellable modal
 * task, starting each container it announces, attaching to the target service's container, and
 * answering each announcement with a newline on its stdin. The outcome travels back through a
 * SettableFuture that exec blocks on.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.exception.NotModifiedException;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.SettableFuture;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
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
import com.jetbrains.python.docker.PyDockerProcessUtil;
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
  private static final String DOCKER_COMPOSE_UP_CMD_TITLE = "docker-compose up";
  private static final Logger LOG = Logger.getInstance(ComposeServiceUpCmdExec.class);

  /**
   * Supplies the Docker client, host and machine name used both to launch the compose container
   * and to start and attach to service containers.
   */
  @NotNull private final DockerComposeClient myDockerComposeClient;

  public ComposeServiceUpCmdExec(@NotNull DockerComposeClient client) {
    myDockerComposeClient = client;
  }

  @NotNull
  public ComposeServiceUpCmdResult exec(@NotNull ComposeServiceUpCmd cmd) throws IOException, InterruptedException {
    if (StringUtil.isEmpty(cmd.getConfigurationPath())) {
      throw new IllegalArgumentException("Compose configuration path must be defined");
    }
    if (StringUtil.isEmpty(cmd.getServiceName())) {
      throw new IllegalArgumentException("Compose service name must be defined");
    }
    // Fetched once here and passed to up, so launching, attaching and starting all go through the
    // same client.
    DockerClient dockerClient = myDockerComposeClient.getDockerClient();

    // Create override configuration file and write it into temp file
    List<Path> paths = DockerComposeConfigurationUtil.findConfigurationFiles(cmd.getConfigurationPath());
    // The first file found is treated as the main configuration; it seeds the override builder and
    // keys the compose run in up. If the list is empty, next() throws NoSuchElementException.
    Path mainConfigurationPath = paths.iterator().next();

    Set<String> namedVolumes = ServiceCmdExecUtils.collectNamedVolumes(cmd.getBinds());
    DockerComposeConfigurationBuilder<?, ?, ?> configurationBuilder = ServiceCmdExecUtils.createConfigurationBuilder(mainConfigurationPath, namedVolumes);
    configurationBuilder
      .addService(cmd.getServiceName())
      .withCommand(cmd.getCommand())
      .withWorkingDir(cmd.getWorkingDir())
      .withEnvironment(cmd.getEnvironment())
      .withVolumesFrom(cmd.getVolumesFrom())
      .withBindVolumes(cmd.getBinds(), cmd.getVolumes())
      .withUser(cmd.getUser())
      .withRestartPolicy(cmd.getRestartPolicy())
    ;
    DockerComposeConfiguration override = configurationBuilder.build();
    File tempFile = ServiceCmdExecUtils.createTempDockerComposeOverrideYml( );
    // The writer is closed in finally so the override is fully flushed to disk before
    // docker-compose reads it, even when serialization fails.
    FileWriter out = new FileWriter(tempFile);
    try {
      DockerComposeConfigurationSerializer.newInstance().serialize(out, override);
    } finally {
      out.close();
    }

    // Execute up command
    String containerId = myDockerComposeClient.createUpContainer()
      .withConfigurationFiles(ImmutableList.<Path>builder().addAll(paths).add(tempFile.toPath()).build())
      .exec();
    Future<DockerExecProcess> targetServiceFuture = up(mainConfigurationPath, cmd, dockerClient, containerId, DOCKER_COMPOSE_UP_CMD_TITLE);

    // Extract results
    DockerExecProcess targetServiceProcess;
    try {
      targetServiceProcess = targetServiceFuture.get();
    } catch (ExecutionException e) {
      // Guava's propagate rethrows an unchecked cause unchanged and wraps a checked one in a
      // RuntimeException, so failures set on the future reach the caller without
      // ExecutionException.
      throw Throwables.propagate(e.getCause());
    }

    // up completes the future with null only when it never matched the service and found no
    // running container for it either.
    if (targetServiceProcess == null) {
      // the target service container was not found in docker-compose output
      LOG.warn("Failed to locate container name for service \"" + cmd.getServiceName() + "\" in docker-compose output");
      throw new IllegalStateException("Unable to locate container name for service \"" + cmd.getServiceName() + "\" from docker-compose output");
    }

    final ComposeServiceUpCmdResult composeServiceUpCmdResult = new ComposeServiceUpCmdResult(targetServiceProcess);
    return composeServiceUpCmdResult;
  }

  @NotNull
  private SettableFuture<DockerExecProcess> up(@NotNull final Path mainConfigurationPath, @NotNull final AbstractServiceCmd<?> cmd, @NotNull final DockerClient dockerClient, @NotNull final String containerId, @NotNull String title) {

    // Completed exactly once by the task: with the attached process, with an exception, or with
    // null.
    final SettableFuture<DockerExecProcess> resultFuture = SettableFuture.create();

    Task.Modal task = new Task.Modal(null, title, true){
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        // Set from the cancel delegate and read in the outer finally, to tell a user cancel apart
        // from a run that ended on its own.
        final AtomicBoolean progressCancelled = new AtomicBoolean(false);
        ProcessOutput processOutput = new ProcessOutput();
        try {
          final Thread currentThread = Thread.currentThread();
          if (indicator instanceof ProgressIndicatorEx) {
            ((ProgressIndicatorEx)indicator).addStateDelegate(new AbstractProgressIndicatorExBase() {
              @Override
              public void cancel() {
                progressCancelled.set(true);
                // Interrupts the thread that is running the task, which is the thread captured
                // just above.
                currentThread.interrupt();
              }
            });
          }

          DockerComposeProcessStarterManager.getInstance().runDockerComposeContainer(mainConfigurationPath, () -> {
            String dockerHost = myDockerComposeClient.getDockerHost();
            String machineName = myDockerComposeClient.getMachineName();
            DockerExecProcess process = PyDockerProcessUtil.doStartDockerProcess(dockerClient, containerId, dockerHost, machineName);

            DockerExecProcess targetServiceProcess = null;
            try (Scanner sc = new Scanner(process.getInputStream());
                 PrintWriter out = new PrintWriter(process.getOutputStream(), true)) {
              while (sc.hasNextLine()) {
                final String line = sc.nextLine();
                // Every stdout line is kept so the outer finally can search it for service
                // container names when no target was started.
                processOutput.appendStdout(line);
                String currentContainerName = ServiceCmdExecUtils.parseDockerStartCmd(line);
                // Lines that do not parse as a container start are shown as the indicator's
                // secondary text instead.
                if (currentContainerName != null) {
                  final boolean thisIsTargetService;
                  // Only the first matching container becomes the target. If output names two
                  // containers for service "web", the first is attached and returned, while the
                  // second is logged as ambiguous but still started below.
                  if (ServiceCmdExecUtils.isServiceContainerName(currentContainerName, cmd.getServiceName())) {
                    if (targetServiceProcess == null) {
                      LOG.debug("Primary service container found {" + currentContainerName + "}");
                      thisIsTargetService = true;
                      // create process for target service and register callback to read its stdout
                      targetServiceProcess = DockerExecProcess.Factory.newProcess(dockerClient, machineName, currentContainerName, dockerHost, false);
                      // attach to created target process and read its stdout as normal process
                      dockerClient.attachContainerCmd(currentContainerName)
                        .withStdOut(true)
                        .withStdErr(true)
                        .withFollowStream(true)
                        .exec(targetServiceProcess.getCallback());
                    } else {
                      LOG.warn("Ambiguous primary service container found {" + currentContainerName + "}");
                      thisIsTargetService = false;
                    }
                  }
                  else {
                    thisIsTargetService = false;
                  }

                  // An already started target container is reported as an error and docker-compose is stopped.
                  LOG.debug("Starting service container {" + currentContainerName + "}");
                  // Whether the start succeeds or fails, the finally answers this start line with
                  // one newline on compose's stdin. The PrintWriter was built with autoflush, so
                  // the newline goes out at once.
                  try {
                    dockerClient.startContainerCmd(currentContainerName).exec();
                    if (thisIsTargetService) {
                      // The future gets the process only after the container was actually started,
                      // so exec receives a running, attached container while this loop keeps
                      // reading compose output.
                      resultFuture.set(targetServiceProcess);
                    }
                  } catch (NotModifiedException alreadyStarted) {
                    if (thisIsTargetService) {
                      resultFuture.setException(new RemoteSdkException("Service \"" + cmd.getServiceName() + "\" already started"));
                      process.destroy();
                    }
                  } finally {
                    // send a new line to docker-compose stdin
                    out.println();
                  }
                } else {
                  // Show other output
                  indicator.setText2(line);
                }
              }
            }

            try {
              // Stderr is read only after stdout has ended. An IOException here is ignored, so
              // stderr is kept only when it can be read.
              processOutput.appendStderr(IOUtils.toString(process.getErrorStream()));
            }
            catch (IOException ignored) {
            }
          });
        } finally {
          // If the future is still pending: a cancel gives a cancel exception, a service container
          // already present in the output gives a cannot-attach exception, and otherwise the
          // future gets null, which exec turns into IllegalStateException.
          if (!resultFuture.isDone()) {
            // the target service process was not found
            if (progressCancelled.get()) {
              resultFuture.setException(new RuntimeException(title + " process cancelled"));
            } else {
              ServiceCmdExecUtils.ServiceContainers serviceContainers = ServiceCmdExecUtils.listServiceContainerNames(processOutput);
              Optional<String> serviceContainerName = ServiceCmdExecUtils.tryFindServiceContainerName(serviceContainers, cmd.getServiceName());
              if (serviceContainerName.isPresent()) {
                resultFuture.setException(new RuntimeException("Cannot attach to already running service \"" + cmd.getServiceName() + "\""));
              } else {
                resultFuture.set(null);
              }
            }
          } else {
            // When the target was delivered before the cancel, the caller keeps the process; the
            // cancel is only logged.
            if (progressCancelled.get()) {
              LOG.debug("docker-compose process cancelled after target service " + cmd.getServiceName() + " has been started");
            }
          }
        }
      }
    };

    // When the calling thread already has a progress indicator, the task runs inline under it.
    // Otherwise it is run through the event dispatch thread with invokeAndWait, which blocks until
    // that runnable returns. ModalityState.any() lets it run even while a modal dialog is open.
    if (ProgressManager.getInstance().hasProgressIndicator()) {
      task.run(ProgressManager.getInstance().getProgressIndicator());
    }
    else {
      ApplicationManager.getApplication().invokeAndWait(()->ProgressManager.getInstance().run(task), ModalityState.any());
    }

    return resultFuture;
  }
}
