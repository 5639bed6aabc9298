// Stand-in for the IDE host: a tool window; the start shows its component in a window.
package com.intellij.openapi.wm;

import javax.swing.*;
import java.awt.*;

public class ToolWindow {
  private final String myId;
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private boolean myVisible;

  public ToolWindow(String id) {
    myId = id;
  }

  private final com.intellij.ui.content.ContentManager myContentManager = new com.intellij.ui.content.ContentManager();
  private Icon myIcon;

  public com.intellij.ui.content.ContentManager getContentManager() {
    return myContentManager;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public String getId() {
    return myId;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void show() {
    myVisible = true;
  }

  public void show(Runnable runnable) {
    show();
    if (runnable != null) runnable.run();
  }

  public void activate(Runnable runnable) {
    show(runnable);
  }

  public void hide() {
    myVisible = false;
  }
}
