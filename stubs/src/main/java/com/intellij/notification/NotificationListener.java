// Stand-in for the IDE host: hears clicks on a notification's links.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

public interface NotificationListener {
  NotificationListener URL_OPENING_LISTENER = (notification, event) -> { };

  void hyperlinkUpdate(Notification notification, HyperlinkEvent event);
}
