// Stand-in for the IDE host: the embedded browser's client, holding its handlers (no page loads here).
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefLoadHandler;

public class JBCefClient {
  public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
    return this;
  }
}
