/*
 * Collects the settings of a docker-compose run through chainable with-methods, each of which
 * stores its value and returns this same object. exec then hands the whole object to a new
 * CreateContainerRunCmdExec on the same Docker runtime and returns the application runtime it
 * gives back. Nothing is checked before exec, so any setting left unset is still null at that
 * point.
 */
package com.jetbrains.python.docker.compose.commands;

import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <b>docker-compose run</b> of one service of the given configuration files, with the service's command.
 */
public class CreateContainerRunCmd {
  @NotNull
  private final RemoteDockerRuntime myDockerRuntime;
  /**
   * Null until withConfigurationFiles is called; a second call replaces the earlier list.
   */
  private List<String> myConfigurationFiles;
  private String myServiceName;
  private List<String> myServiceCmd;
  private Map<String, String> myEnvs;

  public CreateContainerRunCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  public List<String> getConfigurationFiles() {
    return myConfigurationFiles;
  }

  @NotNull
  public CreateContainerRunCmd withConfigurationFiles(@NotNull List<Path> configurationFiles) {
    // Each path becomes its Path.toString text in the given order, so a relative path stays
    // relative.
    myConfigurationFiles = configurationFiles.stream().map(Path::toString).collect(Collectors.toList());
    return this;
  }

  public String getServiceName() {
    return myServiceName;
  }

  @NotNull
  public CreateContainerRunCmd withServiceName(@NotNull String serviceName) {
    myServiceName = serviceName;
    return this;
  }

  @Nullable
  public List<String> getServiceCmd() {
    return myServiceCmd;
  }

  @NotNull
  public CreateContainerRunCmd withServiceCmd(@Nullable String... serviceCmd) {
    // Calling with no arguments gives an empty list, while an explicit null array gives null.
    // Arrays.asList is backed by the given array, so later writes to that array show through.
    myServiceCmd = serviceCmd != null ? Arrays.asList(serviceCmd) : null;
    return this;
  }

  @Nullable
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  @NotNull
  public CreateContainerRunCmd withEnvs(@Nullable Map<String, String> envs) {
    // The map is kept as given, not copied, so later changes to it show through getEnvs.
    myEnvs = envs;
    return this;
  }

  @NotNull
  public RemoteDockerApplicationRuntime exec() throws IOException, ServerRuntimeException {
    return new CreateContainerRunCmdExec(myDockerRuntime).exec(this);
  }
}
