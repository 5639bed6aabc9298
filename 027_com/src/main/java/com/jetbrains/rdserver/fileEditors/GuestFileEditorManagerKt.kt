/*
 * Builds a client-side notification for a file that cannot be opened, optionally adding a reason,
 * and sends it to the session's client; it also exposes a logger tied to GuestFileEditorManager.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.ui.notification.notifyClient

import org.jetbrains.annotations.Nls

internal val LOG = Logger.getInstance(GuestFileEditorManager::class.java)

private const val NOTIFICATION_GROUP_ID = "GuestFileEditorManager"

internal fun ClientProjectSession.showUnableToOpenFileNotification(file: VirtualFile, @Nls reasonMessage: String? = null) {
  val message = SplitBackendBundle.message("notification.content.unable.to.open.file", file.name).let {
    // A null, empty or whitespace-only reason leaves the message unchanged; any other reason gives
    // "<message>: <reason>".
    reasonMessage?.takeIf(String::isNotBlank)?.let { reason -> it + ": $reason" } ?: it
  }
  Notification(NOTIFICATION_GROUP_ID, "", message, NotificationType.INFORMATION).notifyClient(this)
}
