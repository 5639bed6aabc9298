// Stand-in for the JavaScript debugger (WIP): a connection to a page debugged in a local Chrome (the debugger engine is not here: connects nothing).
package com.jetbrains.debugger.wip;

import com.intellij.ide.browsers.WebBrowser;
import com.intellij.xdebugger.XDebugSession;

public class ChromeLocalVmConnection {
  public ChromeLocalVmConnection(String url, boolean openInBrowser, WebBrowser browser, XDebugSession session) {
  }

  public void connect() {
  }
}
