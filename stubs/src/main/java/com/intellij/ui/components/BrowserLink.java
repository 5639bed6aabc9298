// Stand-in for the IDE host: a link that opens a URL in the browser.
package com.intellij.ui.components;

public class BrowserLink extends ActionLink {
  private final String myUrl;

  public BrowserLink(String text, String url) {
    super(text, e -> { });
    myUrl = url;
  }

  public String getUrl() {
    return myUrl;
  }
}
