// Stand-in for the IDE host (the diagrams plug-in): its icons (blank placeholders).
package com.intellij.uml.utils;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public class DiagramIcons {
  public static final Icon FIELD_ICON = IconLoader.getIcon("/diagram/field.png");
  public static final Icon METHOD_ICON = IconLoader.getIcon("/diagram/method.png");
  public static final Icon INNER_CLASS_ICON = IconLoader.getIcon("/diagram/innerClass.png");
}
