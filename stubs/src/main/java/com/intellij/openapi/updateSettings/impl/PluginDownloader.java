// Stand-in for the IDE host: downloads one plug-in from its repository.
package com.intellij.openapi.updateSettings.impl;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginNode;

public final class PluginDownloader {
  private final IdeaPluginDescriptor myDescriptor;

  private PluginDownloader(IdeaPluginDescriptor descriptor) {
    myDescriptor = descriptor;
  }

  /**
   * Only wraps the descriptor, unlike the IDE, which also resolves a download URL.
   */
  public static PluginDownloader createDownloader(IdeaPluginDescriptor descriptor) {
    return new PluginDownloader(descriptor);
  }

  public IdeaPluginDescriptor getDescriptor() {
    return myDescriptor;
  }

  public String getPluginName() {
    return myDescriptor.getName();
  }

  public PluginNode toPluginNode() {
    return myDescriptor instanceof PluginNode node ? node : new PluginNode(myDescriptor.getPluginId(), myDescriptor.getVersion());
  }
}
