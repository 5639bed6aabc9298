// Stand-in for the IDE host: a notification (written to the log here).
package com.intellij.notification;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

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
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
    myListener = listener;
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
