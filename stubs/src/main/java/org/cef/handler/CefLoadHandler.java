// Stand-in for the embedded Chromium library (JCEF): hears a page's loading.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {
  void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);
}
