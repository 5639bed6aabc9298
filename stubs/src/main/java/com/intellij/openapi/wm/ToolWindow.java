// Stand-in for the IDE host: a tool window; the start shows its component in a window.
package com.intellij.openapi.wm;

import javax.swing.*;
import java.awt.*;

public class ToolWindow implements com.intellij.openapi.wm.ex.ToolWindowEx {
  private final String myId;
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private boolean myVisible;

  public ToolWindow(String id) {
    myId = id;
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

  /**
   * Only sets the flag that isVisible reads, and no window opens, whereas the IDE's show displays
   * the tool window.
   */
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

  public void activate(Runnable runnable, boolean autoFocusContents) {
    activate(runnable);
  }

  public void hide() {
    myVisible = false;
  }

  private javax.swing.Icon myIcon;
  private boolean myAvailable = true;
  private final com.intellij.ui.content.ContentManager myContentManager = new com.intellij.ui.content.ContentManager(myComponent);

  public void setAvailable(boolean available) {
    myAvailable = available;
  }

  public void setAvailable(boolean available, Runnable runnable) {
    myAvailable = available;
    if (runnable != null) runnable.run();
  }

  public boolean isAvailable() {
    return myAvailable;
  }

  public void setIcon(javax.swing.Icon icon) {
    myIcon = icon;
  }

  public void hide(Runnable runnable) {
    hide();
    if (runnable != null) runnable.run();
  }

  @Override
  public com.intellij.ui.content.ContentManager getContentManager() {
    return myContentManager;
  }

  /**
   * Always false here, while the IDE's tool window reports true once it has been disposed.
   */
  public boolean isDisposed() {
    return false;
  }

  /** The border a tool window's content gets on its sides. */
  public static class Border extends javax.swing.border.EmptyBorder {
    public Border(boolean top, boolean left, boolean right, boolean bottom) {
      super(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0, right ? 1 : 0);
    }
  }
}
