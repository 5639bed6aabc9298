package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteCredentials;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Contributes local-to-remote path mappings for the remote interpreter reached with the given credentials.
 */
public interface PathMappingProvider {
  ExtensionPointName<PathMappingProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.plugins.remotesdk.pathMappingProvider");

  @NotNull
  PathMappingSettings getPathMapping(@NotNull Project project, @NotNull RemoteCredentials data);
}
