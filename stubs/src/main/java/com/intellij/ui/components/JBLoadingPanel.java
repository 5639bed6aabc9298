// Stand-in for the IDE host: a panel that shows a loading indicator over its content while loading.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.JPanel;
import java.awt.LayoutManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBLoadingPanel extends JPanel {
  private final List<JBLoadingPanelListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myLoading;

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    super(manager);
  }

  public void addListener(JBLoadingPanelListener listener) {
    myListeners.add(listener);
  }

  /**
   * Only sets the flag and tells listeners; no loading indicator is drawn, unlike the platform's
   * panel.
   */
  public void startLoading() {
    myLoading = true;
    for (JBLoadingPanelListener listener : myListeners) listener.onLoadingStart();
  }

  public void stopLoading() {
    myLoading = false;
    for (JBLoadingPanelListener listener : myListeners) listener.onLoadingFinish();
  }

  public boolean isLoading() {
    return myLoading;
  }
}
