// Stand-in for the IDE host: the installed plug-ins; none is installed from a repository here.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManagerCore {
  public static boolean isRunningFromSources() {
    return false;
  }

  /** No since/until builds are checked here. */
  public static boolean isCompatible(IdeaPluginDescriptor descriptor) {
    return true;
  }

  public static boolean isVendorTrusted(IdeaPluginDescriptor descriptor) {
    return false;
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    return null;
  }

  /** The installed plug-ins: none is installed here. */
  public static IdeaPluginDescriptor[] getPlugins() {
    return new IdeaPluginDescriptor[0];
  }
}
