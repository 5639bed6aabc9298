// Stand-in for the embedded Chromium library (JCEF): a browser.
package org.cef.browser;

public interface CefBrowser {
  String getURL();
}
