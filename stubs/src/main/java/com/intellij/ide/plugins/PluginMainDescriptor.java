// Stand-in for the IDE host: a plug-in's main descriptor, with its content modules.
package com.intellij.ide.plugins;

import java.util.List;

public abstract class PluginMainDescriptor extends IdeaPluginDescriptorImpl {
  public List<ContentModuleDescriptor> getContentModules() {
    return List.of();
  }
}
