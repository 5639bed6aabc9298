// Stand-in for the IDE host: a descriptor's module dependencies: on plug-ins and on content modules.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.List;

public final class ModuleDependencies {
  private final List<PluginId> myPlugins;
  private final List<PluginModuleId> myModules;

  public ModuleDependencies(List<PluginId> plugins, List<PluginModuleId> modules) {
    myPlugins = plugins;
    myModules = modules;
  }

  public List<PluginId> getPlugins() {
    return myPlugins;
  }

  public List<PluginModuleId> getModules() {
    return myModules;
  }
}
