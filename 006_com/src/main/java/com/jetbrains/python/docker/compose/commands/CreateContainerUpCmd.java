/*
 * Collects the configuration files and environment for a docker-compose up through chainable
 * with-methods. exec then passes this object to a new CreateContainerUpCmdExec on the same
 * runtime. Values left unset stay null until exec.
 */
package com.jetbrains.python.docker.compose.commands;

import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <b>docker-compose up</b> of the given configuration files.
 */
public class CreateContainerUpCmd {
  @NotNull
  private final RemoteDockerRuntime myDockerRuntime;
  private List<String> myConfigurationFiles;
  private Map<String, String> myEnvs;

  public CreateContainerUpCmd(@NotNull RemoteDockerRuntime dockerRuntime) {
    myDockerRuntime = dockerRuntime;
  }

  public List<String> getConfigurationFiles() {
    return myConfigurationFiles;
  }

  @NotNull
  public CreateContainerUpCmd withConfigurationFiles(@NotNull List<Path> configurationFiles) {
    // Paths become their toString text in the given order, and calling again replaces the earlier
    // list.
    myConfigurationFiles = configurationFiles.stream().map(Path::toString).collect(Collectors.toList());
    return this;
  }

  @Nullable
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  @NotNull
  public CreateContainerUpCmd withEnvs(@Nullable Map<String, String> envs) {
    // The caller's map is stored as is, so changing it afterwards changes what getEnvs returns.
    myEnvs = envs;
    return this;
  }

  @NotNull
  public RemoteDockerApplicationRuntime exec() throws IOException, ServerRuntimeException {
    return new CreateContainerUpCmdExec(myDockerRuntime).exec(this);
  }
}
