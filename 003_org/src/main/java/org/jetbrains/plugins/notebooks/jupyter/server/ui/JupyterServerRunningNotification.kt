package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration

/** Tells that the configuration's managed server already runs, so no second one is started. */
fun notifyJupyterServerRunning(project: Project, configuration: JupyterManagedServerConfiguration) {
  JUPYTER_NOTIFICATION_GROUP.createNotification(JupyterBundle.message("jupyter.server.already.running", configuration.name),
                                                NotificationType.INFORMATION)
    .notify(project)
}
