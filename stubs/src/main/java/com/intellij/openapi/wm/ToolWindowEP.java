// Stand-in for the IDE host: a registered tool window (com.intellij.toolWindow): its attributes and its factory.
package com.intellij.openapi.wm;

import com.intellij.idea.Registry;
import com.intellij.openapi.extensions.ExtensionPointName;

public class ToolWindowEP {
  public static final ExtensionPointName<ToolWindowEP> EP_NAME = new ExtensionPointName<>("com.intellij.toolWindow", ToolWindowEP.class);
  public String id;
  public String anchor;
  public String factoryClass;
  public String conditionClass;

  public ToolWindowFactory getToolWindowFactory() {
    return Registry.toolWindowFactory(id);
  }
}
