// Stand-in for the IDE host: the embedded Chromium browser (no browser runs here: its component is an empty panel).
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;

import javax.swing.*;

public class JBCefBrowser implements Disposable {
  private final JComponent myComponent = new JPanel();
  private final JBCefClient myClient = new JBCefClient();
  private final CefBrowser myCefBrowser;
  private double myZoomLevel;

  public JBCefBrowser(String url) {
    myCefBrowser = () -> url;
  }

  public CefBrowser getCefBrowser() {
    return myCefBrowser;
  }

  public JBCefClient getJBCefClient() {
    return myClient;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void setZoomLevel(double zoomLevel) {
    myZoomLevel = zoomLevel;
  }

  public double getZoomLevel() {
    return myZoomLevel;
  }

  @Override
  public void dispose() {
  }
}
