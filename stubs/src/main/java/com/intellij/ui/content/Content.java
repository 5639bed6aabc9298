// Stand-in for the IDE host: a tab of a tool window.
package com.intellij.ui.content;

import javax.swing.*;
import javax.swing.JComponent;

/**
 * A class here, while the platform's Content is an interface.
 */
public class Content implements com.intellij.openapi.Disposable {
  private JComponent myComponent;
  private final String myDisplayName;
  private boolean myCloseable = true;
  private ContentManager myManager;

  public Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() { return myComponent; }

  public void setComponent(JComponent component) { myComponent = component; }

  public String getDisplayName() { return myDisplayName; }  public String getTabName() { return myDisplayName; }


  public boolean isCloseable() { return myCloseable; }

  public ContentManager getManager() { return myManager; }

  void setManager(ContentManager manager) { myManager = manager; }

  public void setCloseable(boolean closeable) { myCloseable = closeable; }

  private com.intellij.openapi.Disposable myDisposer;

  public void setDisposer(com.intellij.openapi.Disposable disposer) {
    myDisposer = disposer;
  }

  private JComponent myPreferredFocusableComponent;

  public void setPreferredFocusableComponent(JComponent component) {
    myPreferredFocusableComponent = component;
  }

  public JComponent getPreferredFocusableComponent() {
    return myPreferredFocusableComponent;
  }

  private boolean myShouldDisposeContent = true;

  public void setShouldDisposeContent(boolean value) {
    myShouldDisposeContent = value;
  }

  public boolean isShouldDisposeContent() {
    return myShouldDisposeContent;
  }

  /**
   * Does nothing here; disposing the platform's tab also disposes the disposer given to
   * setDisposer.
   */
  @Override
  public void dispose() {
  }

  private final java.util.Map<com.intellij.openapi.util.Key<?>, Object> myUserData = new java.util.concurrent.ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    if (value == null) myUserData.remove(key); else myUserData.put(key, value);
  }
}
