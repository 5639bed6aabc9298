// Stand-in for the IDE host: hears clicks on a notification's links.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
  NotificationListener URL_OPENING_LISTENER = (notification, event) -> { };

  void hyperlinkUpdate(Notification notification, HyperlinkEvent event);

  /** Opens a clicked link in the browser; expires the notification unless told not to. */
  class UrlOpeningListener implements NotificationListener {
    private final boolean myExpireNotification;

    public UrlOpeningListener(boolean expireNotification) {
      myExpireNotification = expireNotification;
    }

    @Override
    public void hyperlinkUpdate(Notification notification, HyperlinkEvent event) {
      if (event.getURL() != null) com.intellij.ide.BrowserUtil.browse(event.getURL().toString());
      if (myExpireNotification) notification.expire();
    }
  }
}
