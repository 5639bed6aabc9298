// Stand-in for the IDE host: the plug-in manager's helpers.
package com.intellij.ide.plugins;

import java.util.List;

public final class PluginManagerMain {
  /** Offers to enable the installed plug-ins that depend on the ones being installed: none is disabled here. */
  public static void suggestToEnableInstalledDependantPlugins(PluginEnabler enabler, List<PluginNode> list) {
  }
}
