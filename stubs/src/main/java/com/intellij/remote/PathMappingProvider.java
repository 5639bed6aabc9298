// Stand-in for the IDE host: an extension that adds path mappings for remote interpreters it knows (e.g. Vagrant's shared folders).
package com.intellij.remote;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class PathMappingProvider {
  public static final ExtensionPointName<PathMappingProvider> EP_NAME = ExtensionPointName.create("com.intellij.remote.pathMappingProvider");

  public abstract boolean accepts(RemoteSdkAdditionalData data);

  public abstract PathMappingSettings getPathMappingSettings(Project project, RemoteSdkAdditionalData data);

  public static List<PathMappingProvider> getSuitableMappingProviders(RemoteSdkAdditionalData data) {
    List<PathMappingProvider> result = new ArrayList<>();
    for (PathMappingProvider provider : EP_NAME.getExtensionList()) {
      if (provider.accepts(data)) result.add(provider);
    }
    return result;
  }
}
