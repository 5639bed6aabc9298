/*
 * Collects service settings through chained with-methods and turns them into a service bean in one
 * final build step. Each setter stores its value and returns getThis(), so a chain keeps the
 * concrete builder type. Calling a setter again replaces the earlier value.
 */
package com.jetbrains.python.docker.compose.configuration.beans.common;

import com.github.dockerjava.api.model.RestartPolicy;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerComposeServiceBuilderBase<T extends DockerComposeServiceBuilderBase, R extends DockerComposeServiceBase>
  implements DockerComposeServiceBuilder<T, R> {

  private String myImage;
  private List<String> myLinks;
  private List<String> myDependsOn;
  private String myWorkingDir;
  private DockerComposeCommand myEntrypoint;
  private DockerComposeCommand myCommand;
  /**
   * Kept as a plain map; build converts it through the bean's Map overload of setEnvironment.
   */
  private Map<String, String> myEnvironment;
  private String myNetwork;
  private DockerComposeEnvFile myEnvFile;
  private String myUser;
  private RestartPolicy myRestartPolicy;

  @NotNull
  public T withImage(@NotNull final String val) {
    myImage = val;
    return getThis();
  }

  @NotNull
  public T withLinks(@NotNull final List<String> val) {
    myLinks = val;
    return getThis();
  }

  @NotNull
  public T withDependsOn(@NotNull final List<String> val) {
    myDependsOn = val;
    return getThis();
  }

  @NotNull
  @Override
  public T withWorkingDir(@Nullable String workingDir) {
    myWorkingDir = workingDir;
    return getThis();
  }

  @NotNull
  @Override
  public T withEntrypoint(@Nullable String... command) {
    // A call with no arguments gives an empty command, while a null array clears the entrypoint.
    // The array and line forms write the same field, so the last call wins.
    myEntrypoint = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @NotNull
  @Override
  public T withEntrypointLine(@Nullable String command) {
    myEntrypoint = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @NotNull
  @Override
  public T withCommand(@Nullable String... command) {
    myCommand = command != null ? new DockerComposeCommand(Arrays.asList(command)) : null;
    return getThis();
  }

  @NotNull
  @Override
  public T withCommandLine(@Nullable String command) {
    myCommand = command != null ? new DockerComposeCommand(command) : null;
    return getThis();
  }

  @NotNull
  @Override
  public T withEnvironment(@Nullable Map<String, String> environment) {
    myEnvironment = environment;
    return getThis();
  }

  @NotNull
  @Override
  public T withUser(@Nullable String user) {
    myUser = user;
    return getThis();
  }

  @NotNull
  @Override
  public T withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    myRestartPolicy = restartPolicy;
    return getThis();
  }

  @NotNull
  public T withNetwork(@Nullable String network) {
    myNetwork = network;
    return getThis();
  }

  public T withEnvFiles(@Nullable String... envFiles) {
    myEnvFile = envFiles != null ? new DockerComposeEnvFile(Arrays.asList(envFiles)) : null;
    return getThis();
  }

  @NotNull
  @Override
  public final R build() {
    // The subclass supplies the bean, and the common fields copied next overwrite anything it
    // preset for them.
    R serviceBean = createServiceBean();
    serviceBean.setImage(myImage);
    serviceBean.setLinks(myLinks);
    serviceBean.setDependsOn(myDependsOn);
    serviceBean.setWorkingDir(myWorkingDir);
    serviceBean.setEntrypoint(myEntrypoint);
    serviceBean.setCommand(myCommand);
    serviceBean.setEnvironment(myEnvironment);
    serviceBean.setNetworkMode(myNetwork);
    serviceBean.setEnvFile(myEnvFile);
    serviceBean.setUser(myUser);
    // A null policy leaves restart unset. Extends and volumes are not copied here, so
    // createServiceBean or tuneServiceBean must supply them.
    serviceBean.setRestart(myRestartPolicy != null ? myRestartPolicy.toString() : null);
    return tuneServiceBean(serviceBean);
  }

  @NotNull
  protected abstract R createServiceBean();

  @NotNull
  protected abstract R tuneServiceBean(@NotNull R serviceBean);

  @NotNull
  protected abstract T getThis();
}
