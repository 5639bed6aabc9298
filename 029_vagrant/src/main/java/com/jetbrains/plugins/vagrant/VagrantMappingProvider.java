/*
 * Builds host-to-guest path mappings for remote credentials by asking each Vagrant instance of the
 * project whether its ssh host and port equal those credentials. The mappings of all matching
 * instances are merged. With no match, the result is an empty settings object rather than null.
 */
package com.jetbrains.plugins.vagrant;

import com.intellij.openapi.project.Project;
import com.intellij.remotesdk.RemoteCredentials;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.PathMappingProvider;

import org.jetbrains.annotations.NotNull;

public class VagrantMappingProvider implements PathMappingProvider {
  @NotNull
  @Override
  public PathMappingSettings getPathMapping(@NotNull Project project, @NotNull RemoteCredentials data) {
    PathMappingSettings mappingSettings = new PathMappingSettings();
    VagrantManager vagrantManager = VagrantManager.getInstance(project);
    for (VagrantInstance instance : vagrantManager.listInstances()) {
      if (instance.isExecutedAs(data)) {
        mappingSettings.addAll(instance.getPathMapping());
      }
    }
    return mappingSettings;
  }
}
