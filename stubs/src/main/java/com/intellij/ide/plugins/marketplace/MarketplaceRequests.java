// Stand-in for the IDE host: the plug-in marketplace's requests (no marketplace is reachable here: nothing is offered).
package com.intellij.ide.plugins.marketplace;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.openapi.extensions.PluginId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MarketplaceRequests {
  public static List<IdeaPluginDescriptor> loadLastCompatiblePluginDescriptors(Set<PluginId> pluginIds) {
    return new ArrayList<>();
  }
}
