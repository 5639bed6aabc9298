// Stand-in for the IDE host: a content module of a plug-in.
package com.intellij.ide.plugins;

public abstract class ContentModuleDescriptor extends IdeaPluginDescriptorImpl {
  public abstract PluginMainDescriptor getParent();

  public abstract PluginModuleId getModuleId();

  public abstract ModuleLoadingRule getModuleLoadingRule();
}
