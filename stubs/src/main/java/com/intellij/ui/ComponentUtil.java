// Stand-in for the IDE host: typed client properties of Swing components.
package com.intellij.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class ComponentUtil {
  private ComponentUtil() { }

  @SuppressWarnings("unchecked")
  public static <T> T getClientProperty(JComponent component, Key<T> key) {
    return (T)component.getClientProperty(key);
  }

  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}
