// Stand-in for the IDE host: downloads and installs plug-ins from a repository (no repository is reachable here: it fails).
package com.intellij.ide.plugins;

import com.intellij.openapi.progress.ProgressIndicator;

import java.util.List;

public class PluginInstallOperation {
  private boolean mySuccess;

  public PluginInstallOperation(List<PluginNode> pluginsToInstall, List<? extends IdeaPluginDescriptor> customReposPlugins,
                                PluginEnabler pluginEnabler, ProgressIndicator indicator) {
  }

  public void setAllowInstallWithoutRestart(boolean allowInstallWithoutRestart) {
  }

  public void run() {
    mySuccess = false;
  }

  public boolean isSuccess() {
    return mySuccess;
  }

  public List<PendingDynamicPluginInstall> getPendingDynamicPluginInstalls() {
    return List.of();
  }
}
