/*
 * Collects a compose version 2 service's volume settings from Docker agent binding objects and
 * writes them onto a new DockerComposeServiceV2 bean. withBindVolumes and withVolumesFrom turn
 * their arrays into the lists held in the two fields. tuneServiceBean reads those fields when it
 * is called and copies them onto the bean that createServiceBean made. A with-call made after a
 * bean was tuned therefore does not change that bean.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v2;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeServiceBuilderBase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a version 2 service: bound volumes become {@code host:container[:ro]} volume entries.
 */
public class DockerComposeServiceV2Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV2Builder, DockerComposeServiceV2> {
  /**
   * Holds one "host:container[:ro]" string per binding. Stays null until withBindVolumes gets a
   * non-null array.
   */
  private List<String> myVolumes;
  private List<DockerComposeVolumesFromV2> myVolumesFrom;

  @NotNull
  @Override
  public DockerComposeServiceV2Builder withBindVolumes(@Nullable DockerVolumeBinding[] volumeBindings) {
    // A null array sets the field to null. An empty array gives an empty list instead. Each call
    // replaces the earlier list rather than adding to it.
    if (volumeBindings == null) {
      myVolumes = null;
      return this;
    }
    myVolumes = new ArrayList<>();
    for (DockerVolumeBinding binding : volumeBindings) {
      // Example: host "/src", container "/app" and read-only give "/src:/app:ro". The same binding
      // without read-only gives "/src:/app".
      myVolumes.add(binding.getHostPath() + ":" + binding.getContainerPath() + (binding.isReadOnly() ? ":ro" : ""));
    }
    return this;
  }

  @NotNull
  @Override
  public DockerComposeServiceV2Builder withVolumesFrom(@Nullable DockerVolumesFrom[] volumesFroms) {
    if (volumesFroms == null) {
      myVolumesFrom = null;
      return this;
    }
    myVolumesFrom = new ArrayList<>();
    for (DockerVolumesFrom volumesFrom : volumesFroms) {
      // Every entry uses the container form. For example, a container "db" marked read-only
      // becomes "container:db:ro".
      myVolumesFrom.add(new DockerComposeVolumesFromV2(volumesFrom.getContainerName(), volumesFrom.isReadOnly()));
    }
    return this;
  }

  @NotNull
  @Override
  protected DockerComposeServiceV2 createServiceBean() {
    return new DockerComposeServiceV2();
  }

  @NotNull
  @Override
  protected DockerComposeServiceV2 tuneServiceBean(@NotNull DockerComposeServiceV2 serviceBean) {
    // When a with-call got null or was never made, its field is null and is passed on as null.
    serviceBean.setVolumes(myVolumes);
    serviceBean.setVolumesFrom(myVolumesFrom);
    return serviceBean;
  }

  @NotNull
  @Override
  protected DockerComposeServiceV2Builder getThis() {
    // Returns this instance as the builder's own type, which is the first type argument of the
    // base class.
    return this;
  }
}
