// Stand-in for the IDE host: a plug-in or content module read from its descriptor.
package com.intellij.ide.plugins;

import java.util.List;
import java.util.Map;

public abstract class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
  /** The plug-ins and content modules this one depends on through its module dependencies. */
  public ModuleDependencies getModuleDependencies() {
    return new ModuleDependencies(List.of(), List.of());
  }

  /** The extensions it registers, by extension point name. */
  public Map<String, List<Object>> getExtensions() {
    return Map.of();
  }
}
