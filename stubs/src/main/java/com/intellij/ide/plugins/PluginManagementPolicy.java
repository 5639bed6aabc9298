// Stand-in for the IDE host: the organisation's plug-in policy (none here: everything is allowed).
package com.intellij.ide.plugins;

public class PluginManagementPolicy {
  private static final PluginManagementPolicy INSTANCE = new PluginManagementPolicy();

  public static PluginManagementPolicy getInstance() {
    return INSTANCE;
  }

  public boolean canInstallPlugin(IdeaPluginDescriptor descriptor) {
    return true;
  }

  public boolean isUpgradeAllowed(IdeaPluginDescriptor installed, IdeaPluginDescriptor update) {
    return true;
  }
}
