// Stand-in for the IDE host: records plug-ins of third parties installed without the user's consent dialog.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.util.Set;

public final class ThirdPartyPluginsWithoutConsentFile {
  public static void giveConsentToSpecificThirdPartyPlugins(Set<PluginId> pluginIds) {
  }
}
