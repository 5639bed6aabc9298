// Stand-in for the IDE host: the installed plug-ins; none is installed from a repository here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManagerCore {
  public static boolean isRunningFromSources() {
    return false;
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    return null;
  }
}
