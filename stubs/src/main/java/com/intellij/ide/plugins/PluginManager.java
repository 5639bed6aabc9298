// Stand-in for the IDE host: finds the plug-in a class was loaded from (none here: the parts share one class loader).
package com.intellij.ide.plugins;

public final class PluginManager {
  private PluginManager() {
  }

  public static IdeaPluginDescriptor getPluginByClass(Class<?> aClass) {
    return null;
  }
}
