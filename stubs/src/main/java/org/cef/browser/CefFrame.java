// Stand-in for the embedded Chromium library (JCEF): a frame of a page.
package org.cef.browser;

public interface CefFrame {
  void executeJavaScript(String code, String url, int line);
}
