// Stand-in for the IDE host: finds the plug-in (or the platform) a class name belongs to (none here).
package com.intellij.ide.plugins;

public final class PluginUtils {
  private PluginUtils() {
  }

  public static IdeaPluginDescriptor getPluginDescriptorOrPlatformByClassName(String className) {
    return null;
  }
}
