/*
 * Collects the volume settings of a version 1 service as Docker's own binding types and turns them
 * into compose's text forms. tuneServiceBean copies those onto the bean it is given,
 * createServiceBean supplies a fresh empty bean, and getThis returns this builder for the generic
 * base class.
 */
package com.jetbrains.python.docker.compose.configuration.beans.v1;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.jetbrains.python.docker.compose.configuration.beans.common.DockerComposeServiceBuilderBase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a version 1 service: bound volumes become {@code host:container[:ro]} volume entries.
 */
public class DockerComposeServiceV1Builder extends DockerComposeServiceBuilderBase<DockerComposeServiceV1Builder, DockerComposeServiceV1> {
  private List<String> myVolumes;
  private List<DockerComposeVolumesFromV1> myVolumesFrom;

  @NotNull
  @Override
  public DockerComposeServiceV1Builder withBindVolumes(@Nullable DockerVolumeBinding[] volumeBindings) {
    // A null array clears any earlier volumes, so the bean gets none, while an empty array gives
    // an empty list instead.
    if (volumeBindings == null) {
      myVolumes = null;
      return this;
    }
    myVolumes = new ArrayList<>();
    for (DockerVolumeBinding binding : volumeBindings) {
      // Host /src, container /app and read-only give /src:/app:ro; a writable binding gets no
      // suffix.
      myVolumes.add(binding.getHostPath() + ":" + binding.getContainerPath() + (binding.isReadOnly() ? ":ro" : ""));
    }
    return this;
  }

  @NotNull
  @Override
  public DockerComposeServiceV1Builder withVolumesFrom(@Nullable DockerVolumesFrom[] volumesFroms) {
    if (volumesFroms == null) {
      myVolumesFrom = null;
      return this;
    }
    myVolumesFrom = new ArrayList<>();
    for (DockerVolumesFrom volumesFrom : volumesFroms) {
      // Each entry becomes the container name, or the name with :ro when the read-only flag is
      // set.
      myVolumesFrom.add(new DockerComposeVolumesFromV1(volumesFrom.getContainerName(), volumesFrom.isReadOnly()));
    }
    return this;
  }

  @NotNull
  @Override
  protected DockerComposeServiceV1 createServiceBean() {
    return new DockerComposeServiceV1();
  }

  @NotNull
  @Override
  protected DockerComposeServiceV1 tuneServiceBean(@NotNull DockerComposeServiceV1 serviceBean) {
    serviceBean.setVolumes(myVolumes);
    serviceBean.setVolumesFrom(myVolumesFrom);
    return serviceBean;
  }

  @NotNull
  @Override
  protected DockerComposeServiceV1Builder getThis() {
    return this;
  }
}
