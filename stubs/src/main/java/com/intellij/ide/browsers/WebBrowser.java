// Stand-in for the IDE host: a configured web browser.
package com.intellij.ide.browsers;

public interface WebBrowser {
  String getId();

  BrowserFamily getFamily();
}
