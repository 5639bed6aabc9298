// Stand-in for the IDE host: what the IDE knows of an installed plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
  PluginId getPluginId();

  String getVersion();

  default String getName() {
    return getPluginId().getIdString();
  }

  default boolean isBundled() {
    return false;
  }

  default boolean isEnabled() {
    return true;
  }

  default java.util.List<IdeaPluginDependency> getDependencies() {
    return java.util.List.of();
  }

  /** Where the plug-in is installed. */
  default java.nio.file.Path getPluginPath() {
    return null;
  }
}
