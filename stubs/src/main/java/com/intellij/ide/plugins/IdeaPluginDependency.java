// Stand-in for the IDE host: a dependency a plug-in declares.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDependency {
  PluginId getPluginId();

  boolean isOptional();
}
