package com.jetbrains.intellij.datalore.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.JBLabel

/**
 * Balloon notifications of the plug-in, all in one group.
 */
object NotificationUtil {
  const val DATALORE_NOTIFICATION_GROUP = "Datalore"

  fun fireOkNotification(project: Project, content: String) = fire(project, content, NotificationType.INFORMATION)

  fun fireWarningNotification(project: Project, content: String) = fire(project, content, NotificationType.WARNING)

  fun fireErrorNotification(project: Project, content: String) = fire(project, content, NotificationType.ERROR)

  /**
   * A popup with a title and a text, to be shown by the caller.
   */
  fun fireTextPopup(project: Project, title: String, text: String): JBPopup =
    JBPopupFactory.getInstance().createComponentPopupBuilder(JBLabel(text), null).setTitle(title).createPopup()

  private fun fire(project: Project, content: String, type: NotificationType) =
    Notification(DATALORE_NOTIFICATION_GROUP, "", content, type).notify(project)
}
