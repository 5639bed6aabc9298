// Stand-in for the IDE host: adds a listener to a component and its children.
package com.intellij.ui;

import java.awt.*;

public class ListenerUtil {
  public static void addClickListener(Component component, ClickListener listener) {
    if (listener != null) listener.installOn(component);
  }

  public static void removeClickListener(Component component, ClickListener listener) {
    if (listener != null) listener.uninstall(component);
  }
}
