// Stand-in for the IDE host: a tab of a tool window.
package com.intellij.ui.content;

import javax.swing.*;

public class Content {
  private final JComponent myComponent;
  private final String myDisplayName;
  private boolean myCloseable = true;
  private ContentManager myManager;

  public Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }

  public boolean isCloseable() { return myCloseable; }

  public ContentManager getManager() { return myManager; }

  void setManager(ContentManager manager) { myManager = manager; }

  public void setCloseable(boolean closeable) { myCloseable = closeable; }
}
