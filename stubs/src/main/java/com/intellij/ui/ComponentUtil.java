// Stand-in for the IDE host: typed client properties of Swing components.
package com.intellij.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public final class ComponentUtil {
  private ComponentUtil() { }

  @SuppressWarnings("unchecked")
  /** The nearest parent of the component (or the component itself) of that class. */
  public static <T> T getParentOfType(Class<? extends T> parentClass, java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) {
      if (parentClass.isInstance(c)) return parentClass.cast(c);
    }
    return null;
  }

  public static <T> T getClientProperty(JComponent component, Key<T> key) {
    return (T)component.getClientProperty(key);
  }

  public static <T> void putClientProperty(JComponent component, Key<T> key, T value) {
    component.putClientProperty(key, value);
  }
}
