// Stand-in for the IDE host: the platform's icons (blank placeholders).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.*;

public final class AllIcons {
  public static final class Actions {
    public static final Icon Profile = IconLoader.getIcon("/actions/profile.svg", AllIcons.class);
    public static final Icon ProfileCPU = IconLoader.getIcon("/actions/profileCPU.svg", AllIcons.class);
  }
}
