// Stand-in for the IDE host: an action registered by class name, loaded when first used.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.IdeaPluginDescriptor;

import java.util.function.Supplier;

/**
 * Keeps class name, id and plugin; the icon path, project type and presentation supplier are
 * ignored.
 */
public class ActionStub extends AnAction {
  private final String myClassName;
  private final String myId;
  private final IdeaPluginDescriptor myPlugin;

  public ActionStub(String actionClass, String id, IdeaPluginDescriptor plugin, String iconPath, Object projectType,
                    Supplier<Presentation> templatePresentation) {
    myClassName = actionClass;
    myId = id;
    myPlugin = plugin;
  }

  public String getClassName() {
    return myClassName;
  }

  public String getId() {
    return myId;
  }

  public IdeaPluginDescriptor getPlugin() {
    return myPlugin;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
