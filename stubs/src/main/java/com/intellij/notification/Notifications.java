// Stand-in for the IDE host: where notifications go.
package com.intellij.notification;

public interface Notifications {
  final class Bus {
    public static void notify(Notification notification) {
      notification.notify(null);
    }

    public static void notify(Notification notification, com.intellij.openapi.project.Project project) {
      notification.notify(project);
    }
  }
}
