package com.jetbrains.intellij.datalore.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/**
 * Balloon notifications of the plug-in, all in one group.
 */
object NotificationUtil {
  const val DATALORE_NOTIFICATION_GROUP = "Datalore"

  fun fireOkNotification(project: Project, content: String) = fire(project, content, NotificationType.INFORMATION)

  fun fireWarningNotification(project: Project, content: String) = fire(project, content, NotificationType.WARNING)

  fun fireErrorNotification(project: Project, content: String) = fire(project, content, NotificationType.ERROR)

  private fun fire(project: Project, content: String, type: NotificationType) =
    Notification(DATALORE_NOTIFICATION_GROUP, "", content, type).notify(project)
}
