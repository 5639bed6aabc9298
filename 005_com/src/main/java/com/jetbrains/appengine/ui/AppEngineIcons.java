/*
 * Holds the shared Swing icons for the App Engine UI: two are loaded from images on the classpath
 * and one reuses the platform's empty node icon.
 */
package com.jetbrains.appengine.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class AppEngineIcons {
  private AppEngineIcons() {
  }

  public static final Icon APP_ENGINE     = IconLoader.getIcon("/com/jetbrains/appengine/ui/appEngine.png");
  public static final Icon EMPTY          = AllIcons.Nodes.EmptyNode;
  public static final Icon REQUIRED       = IconLoader.getIcon("/com/jetbrains/appengine/ui/required.png");
}
