// Stand-in for the IDE host: what the IDE knows of an installed plug-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
  PluginId getPluginId();

  String getVersion();
}
