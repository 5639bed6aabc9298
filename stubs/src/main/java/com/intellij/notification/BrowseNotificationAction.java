// Stand-in for the IDE host: a notification's button that opens a URL in the browser.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class BrowseNotificationAction extends AnAction {
  private final String myUrl;

  public BrowseNotificationAction(String text, String url) {
    super(text);
    myUrl = url;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
