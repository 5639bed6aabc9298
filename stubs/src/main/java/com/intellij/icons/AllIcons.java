// Stand-in for the IDE host: the platform's icons (blank placeholders).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public final class AllIcons {
  public static final class Actions {
    public static final Icon Execute = IconLoader.getIcon("/actions/execute.svg", AllIcons.class);
    public static final Icon Suspend = IconLoader.getIcon("/actions/suspend.svg", AllIcons.class);
  }
}
