/*
 * Holds the settings of one Docker Compose service command in a mutable, fluent builder. Each
 * with-setter stores its argument, nulls included, and returns getThis(), so chained calls keep
 * the subclass type T. Getters hand back the stored references unchanged. The only exception is
 * withEnvs, which keeps an immutable copy of the map it is given. In ComposeServiceRunCmdExec the
 * environment map goes into the service definition, while the envs map goes to the run command
 * itself.
 */
package com.jetbrains.python.docker.compose.service.commands;

import com.github.dockerjava.api.model.RestartPolicy;
import com.google.common.collect.ImmutableMap;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the self type. A subclass that binds T to itself and returns itself from getThis lets a
 * chain like withServiceName(...).withUser(...) end with that subclass rather than this base
 * class.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd> {
  private String myServiceName;
  private DockerVolumesFrom[] myVolumesFrom;
  private String[] myCommand;
  private String myWorkingDir;
  /**
   * This map is stored by reference, so changes the caller makes to it after withEnvironment are
   * seen by later getEnvironment calls.
   */
  private Map<String, String> myEnvironment;
  private List<String> myConfigurationPaths;
  private DockerVolumeBinding[] myVolumesBinding;
  private String myUser;
  private RestartPolicy myRestartPolicy;
  /**
   * This is a snapshot taken in withEnvs, unlike myEnvironment, so later changes to the caller's
   * map do not reach it.
   */
  private ImmutableMap<String, String> myEnvs;

  @Nullable
  public String getServiceName() {
    return myServiceName;
  }

  @NotNull
  public T withServiceName(@Nullable String serviceName) {
    this.myServiceName = serviceName;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public DockerVolumesFrom[] getVolumesFrom() {
    return myVolumesFrom;
  }

  @NotNull
  public T withVolumesFrom(@Nullable DockerVolumesFrom[] volumesFrom) {
    this.myVolumesFrom = volumesFrom;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public String[] getCommand() {
    return myCommand;
  }

  @NotNull
  public T withCommand(@Nullable String... command) {
    this.myCommand = command;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public String getWorkingDir() {
    return myWorkingDir;
  }

  @NotNull
  public T withWorkingDir(@Nullable String workingDir) {
    this.myWorkingDir = workingDir;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  @NotNull
  public T withEnvironment(@Nullable Map<String, String> environment) {
    this.myEnvironment = environment;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public List<String> getConfigurationPaths() {
    return myConfigurationPaths;
  }

  /**
   * The whole list is stored, despite the singular name. ComposeServiceRunCmdExec rejects a null
   * or empty list and treats the first resolved file as the main configuration.
   */
  @NotNull
  public T withConfigurationPath(@Nullable List<String> configurationPath) {
    this.myConfigurationPaths = configurationPath;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public ImmutableMap<String, String> getEnvs() {
    return myEnvs;
  }

  @NotNull
  public T withEnvs(@Nullable Map<String, String> envs) {
    // Passing null clears the field. Otherwise Guava's copyOf copies the entries and throws
    // NullPointerException if any key or value is null.
    this.myEnvs = envs != null ? ImmutableMap.copyOf(envs) : null;
    //noinspection ConstantConditions
    return getThis();
  }

  public DockerVolumeBinding[] getVolumesBinding() {
    return myVolumesBinding;
  }

  @NotNull
  public T withVolumes(@Nullable DockerVolumeBinding[] volumesBinding) {
    this.myVolumesBinding = volumesBinding;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public String getUser() {
    return myUser;
  }

  @NotNull
  public T withUser(@Nullable String user) {
    this.myUser = user;
    //noinspection ConstantConditions
    return getThis();
  }

  @Nullable
  public RestartPolicy getRestartPolicy() {
    return myRestartPolicy;
  }

  @NotNull
  public T withRestartPolicy(@Nullable RestartPolicy restartPolicy) {
    this.myRestartPolicy = restartPolicy;
    //noinspection ConstantConditions
    return getThis();
  }

  /**
   * Supplies the value returned by every with-setter, typed as T.
   */
  @NotNull
  protected abstract T getThis();
}
