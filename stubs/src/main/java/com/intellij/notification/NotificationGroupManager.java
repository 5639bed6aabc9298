// Stand-in for the IDE host: the registered notification groups.
package com.intellij.notification;

public class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() { return INSTANCE; }

  public NotificationGroup getNotificationGroup(String groupId) {
    return NotificationGroup.logOnlyGroup(groupId);
  }
}
