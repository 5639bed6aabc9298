/*
 * Builds the Jupyter tool window that shows a server's console output, and posts notifications
 * about the server starting and stopping. getOrCreateJupyterToolWindow registers a bottom-anchored
 * window on first use. showJupyterServerManagementToolWindow builds on that window: it attaches a
 * console to the process handler, wraps it in a runner layout with start and stop actions, and
 * puts it in a tab that replaces any earlier tab for the same module. Notifications go to two
 * groups, one shown as balloons over the Jupyter tool window and one written only to the event
 * log.
 */
package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.content.ContentFactory
import icons.PythonJupyterIcons
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerExecutionAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerExecutionAction

private const val RUNNER_ID = "JupyterServerRunner"
private const val JUPYTER_TOOL_WINDOW_ID = "Jupyter"

/**
 * Balloon group bound to the Jupyter tool window id; the false argument turns off event-log
 * logging for it, so log entries are posted through the separate log-only group.
 */
val JUPYTER_NOTIFICATION_GROUP: NotificationGroup =
  NotificationGroup.toolWindowGroup("Jupyter Server (Tool Window)", JUPYTER_TOOL_WINDOW_ID, false)

private val EVENT_LOG_NOTIFICATION_GROUP: NotificationGroup =
  NotificationGroup.logOnlyGroup("Jupyter Server (Event Log)")

private const val JUPYTER_SERVER_LOG_HELP_ID = "tool_window.jupyter_server_log"

fun getJupyterToolWindow(project: Project): ToolWindow? {
  val toolWindowManager = ToolWindowManager.getInstance(project)
  return toolWindowManager.getToolWindow(JUPYTER_TOOL_WINDOW_ID)
}

/**
 * Reuses the registered window when there is one, otherwise registers it at the bottom with
 * closeable tabs; the icon is set on every call, including for an existing window.
 */
fun getOrCreateJupyterToolWindow(project: Project): ToolWindow {
  val toolWindowManager = ToolWindowManager.getInstance(project)
  val toolWindow = toolWindowManager.getToolWindow(JUPYTER_TOOL_WINDOW_ID)
                   ?: toolWindowManager.registerToolWindow(RegisterToolWindowTask(
                     JUPYTER_TOOL_WINDOW_ID,
                     ToolWindowAnchor.BOTTOM,
                     canCloseContent = true,
                   ))
  toolWindow.setIcon(PythonJupyterIcons.ToolWindowJupyter)
  return toolWindow
}

fun showJupyterServerManagementToolWindow(execution: JupyterServerExecution, handler: JupyterNotebookProcessHandler, module: Module) {
  val project = module.project

  val serverContentTitle = JupyterBundle.message("Jupyter.toolwindow.server.title", module.name)
  val logContentTitle = JupyterBundle.message("Jupyter.toolwindow.server.log.title")
  val toolWindow = getOrCreateJupyterToolWindow(project)

  val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), true, true)
  console.setHelpId(JUPYTER_SERVER_LOG_HELP_ID)
  // Attaching here makes the console print the handler's process output.
  console.attachToProcess(handler)

  val ui = RunnerLayoutUi.Factory.getInstance(project).create(RUNNER_ID, serverContentTitle, serverContentTitle, project)
  // The console content cannot be closed on its own, so the log stays while the server tab exists.
  val consoleContent = ui.createContent(RUNNER_ID, console.component, logContentTitle, null, console.preferredFocusableComponent).apply {
    isCloseable = false
  }
  ui.addContent(consoleContent)

  // Start gets the module so it can launch a new server, while stop gets this execution.
  val group = DefaultActionGroup(JupyterStartServerExecutionAction(module), JupyterStopServerExecutionAction(execution))
  ui.options.setLeftToolbar(group, ActionPlaces.UNKNOWN)

  toolWindow.contentManager.run {
    // Tabs are matched by title, which includes the module name, so reopening the server for a
    // module replaces its old tab instead of adding a duplicate; the true flag disposes the old
    // content.
    val oldContent = findContent(serverContentTitle)
    if (oldContent != null) removeContent(oldContent, true)
    val logContent = ContentFactory.SERVICE.getInstance().createContent(ui.component, serverContentTitle, true).apply {
      isCloseable = false
    }
    // Index 0 places the newest server tab first.
    addContent(logContent, 0)

    // The listener is created with the tab, module and handler, and the result is not stored.
    JupyterServerContentCloseListener(logContent, module, handler)
  }
  JUPYTER_NOTIFICATION_GROUP.createNotification(
    JupyterBundle.message("jupyter.server.starting.notification"),
    NotificationType.INFORMATION)
    .notify(project)
}

fun notifyJupyterServerStarted(project: Project, connectionParameters: JupyterConnectionParameters) {
  // The shareable URL is the link target and browse address, while urlString is only the visible
  // text.
  val baseURL = connectionParameters.authHandler.shareableUrl(connectionParameters.platformUrl).toExternalForm()
  // Plain-text variant for the event log, which offers a browse button instead of an inline link.
  val message = JupyterBundle.message("jupyter.server.started.at", connectionParameters.urlString)

  val messageWithUrl = JupyterBundle.message("jupyter.server.started.at",
                                             HtmlChunk.tag("a").attr("href", baseURL).addText(connectionParameters.urlString).toString())
  // URL_OPENING_LISTENER opens the anchor's href when the link in the balloon is clicked; the
  // title is left empty.
  JUPYTER_NOTIFICATION_GROUP.createNotification("", messageWithUrl, NotificationType.INFORMATION, NotificationListener.URL_OPENING_LISTENER)
    .notify(project)

  // Event log notification with a button to open the server in the browser
  createJupyterNotification(message).addAction(
    BrowseNotificationAction(JupyterBundle.message("Jupyter.open.in.browser"), baseURL)).notify(project)
}

// Creates an information notification shown only in the event log
fun createJupyterNotification(@NlsContexts.NotificationContent message: String): Notification =
  EVENT_LOG_NOTIFICATION_GROUP.createNotification("", message, NotificationType.INFORMATION, null)

fun notifyJupyterServerTerminated(project: Project) {
  // The same stopped message is posted to both groups, so it appears as a balloon and in the event
  // log.
  listOf(JUPYTER_NOTIFICATION_GROUP, EVENT_LOG_NOTIFICATION_GROUP).forEach { notificationGroup ->
    val notification = notificationGroup.createNotification(
      "", JupyterBundle.message("jupyter.server.stopped"), NotificationType.INFORMATION, null)
    notification.notify(project)
  }
}
