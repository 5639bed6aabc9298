// Stand-in for the IDE host: a plug-in offered by a plug-in repository.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public class PluginNode implements IdeaPluginDescriptor {
  private final PluginId myId;
  private final String myVersion;

  public PluginNode(PluginId id, String version) {
    myId = id;
    myVersion = version;
  }

  @Override
  public PluginId getPluginId() {
    return myId;
  }

  @Override
  public String getVersion() {
    return myVersion;
  }
}
