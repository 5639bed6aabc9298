// Stand-in for the IDE host: a group of notifications.
package com.intellij.notification;

/**
 * Keeps only the display id, which becomes each notification's group id; the tool window id and
 * logByDefault, which the platform uses, are ignored here.
 */
public class NotificationGroup {
  private final String myDisplayId;

  private NotificationGroup(String displayId) {
    myDisplayId = displayId;
  }

  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(displayId);
  }

  public static NotificationGroup logOnlyGroup(String displayId) {
    return new NotificationGroup(displayId);
  }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type, null);
  }

  public Notification createNotification(String content, com.intellij.openapi.ui.MessageType type) {
    return createNotification(content, type == com.intellij.openapi.ui.MessageType.ERROR ? NotificationType.ERROR
                                       : type == com.intellij.openapi.ui.MessageType.WARNING ? NotificationType.WARNING : NotificationType.INFORMATION);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(myDisplayId, title, content, type, listener);
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return createNotification(title, content, type, null);
  }
}
