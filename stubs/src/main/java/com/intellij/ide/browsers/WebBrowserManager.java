// Stand-in for the IDE host: the configured web browsers (none here).
package com.intellij.ide.browsers;

public class WebBrowserManager {
  private static final WebBrowserManager INSTANCE = new WebBrowserManager();

  public static WebBrowserManager getInstance() {
    return INSTANCE;
  }

  public WebBrowser findBrowserById(String id) {
    return null;
  }
}
