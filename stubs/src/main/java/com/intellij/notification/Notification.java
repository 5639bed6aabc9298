// Stand-in for the IDE host: a notification (written to the log here).
package com.intellij.notification;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/**
 * Holds a notification's fields, but unlike the platform, notify only writes group id, type, title
 * and content to the log, hideBalloon does nothing and addAction drops the action it is given.
 */
public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this(groupId, title, content, type, null);
  }

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myIcon = null;
    mySubtitle = null;
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
    myListener = listener;
  }

  private final javax.swing.Icon myIcon;
  private final String mySubtitle;
  private final java.util.List<Runnable> myWhenExpired = new java.util.ArrayList<>();
  private boolean myExpired;

  public Notification(String groupId, javax.swing.Icon icon, String title, String subtitle, String content, NotificationType type,
                      NotificationListener listener) {
    myGroupId = groupId;
    myIcon = icon;
    myTitle = title;
    mySubtitle = subtitle;
    myContent = content;
    myType = type;
    myListener = listener;
  }

  public String getTitle() { return myTitle; }

  public void whenExpired(Runnable runnable) {
    myWhenExpired.add(runnable);
  }

  /** Ends the notification; what waits for its end runs once. */
  public void expire() {
    synchronized (this) {
      if (myExpired) return;
      myExpired = true;
    }
    myWhenExpired.forEach(Runnable::run);
  }

  public boolean isExpired() { return myExpired; }

  public void hideBalloon() {
  }

  public String getContent() { return myContent; }
  public NotificationType getType() { return myType; }
  public NotificationListener getListener() { return myListener; }

  public Notification addAction(com.intellij.openapi.actionSystem.AnAction action) {
    return this;
  }

  public void notify(Project project) {
    Logger.getInstance(Notification.class).info(myGroupId + ": " + myType + ": " + myTitle + " " + myContent);
  }
}
