// Stand-in for the IDE host: enables and disables plug-ins (none is disabled here).
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.Collection;

public interface PluginEnabler {
  PluginEnabler HEADLESS = new PluginEnabler() {
  };

  default boolean isDisabled(PluginId pluginId) {
    return false;
  }

  /** Enables the plug-ins and keeps that state; whether it was kept. */
  default boolean enable(Collection<? extends IdeaPluginDescriptor> descriptors) {
    return true;
  }
}
