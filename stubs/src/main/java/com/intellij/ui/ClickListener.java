// Stand-in for the IDE host: calls onClick for the mouse clicks on a component.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ClickListener {
  public abstract boolean onClick(MouseEvent event, int clickCount);

  private final java.util.Map<Component, MouseAdapter> myAdapters = new java.util.HashMap<>();

  public void installOn(Component c) {
    MouseAdapter adapter = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    };
    myAdapters.put(c, adapter);
    c.addMouseListener(adapter);
  }

  public void uninstall(Component c) {
    MouseAdapter adapter = myAdapters.remove(c);
    if (adapter != null) c.removeMouseListener(adapter);
  }
}
