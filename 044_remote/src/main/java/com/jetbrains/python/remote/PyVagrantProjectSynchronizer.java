/*
 * A server-based synchronizer that always reports sync as available and done, and builds its path
 * mappings from the suitable mapping providers instead of copying files. myAdditionalData, read by
 * getPathMappings, is a field of the superclass.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.PathMappingProvider;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Vagrant machine shares the project's folder with the host itself, so there is nothing to copy: the mappings are
 * the shared folders that the mapping providers (Vagrant's) know.
 */
final class PyVagrantProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {
  PyVagrantProjectSynchronizer(@NotNull Sdk sdk) {
    super(sdk);
  }

  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy syncCheckStrategy) {
    return null;
  }

  @Override
  public void syncProject(@NotNull Module module, @NotNull PySyncDirection syncDirection, @Nullable Consumer<Boolean> callback,
                          @NotNull String... fileNames) {
    if (callback != null) {
      // Direction and fileNames are not read; success is reported right away.
      callback.accept(true);
    }
  }

  @Nullable
  @Override
  protected List<PathMappingSettings.PathMapping> getPathMappings(@NotNull Project project) {
    final List<PathMappingSettings.PathMapping> mappings = new ArrayList<>();
    // Mappings are appended in provider order with duplicates kept; with no suitable provider the
    // result is an empty list, never null.
    for (PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(myAdditionalData)) {
      mappings.addAll(provider.getPathMappingSettings(project, myAdditionalData).getPathMappings());
    }
    return mappings;
  }
}
