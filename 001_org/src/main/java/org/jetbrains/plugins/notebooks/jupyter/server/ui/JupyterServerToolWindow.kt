/*
 * Builds the Jupyter tool window UI and notifications for managed servers. The management function
 * is the start callback: it attaches a console to the server's process handler and wraps it in a
 * runner layout with start and stop actions. It then puts that layout first in the bottom Jupyter
 * tool window, replacing any tab with the same module title. The notify functions post start and
 * stop messages to a balloon group and a log-only group.
 */
package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType.INFORMATION
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.content.ContentFactory

import icons.PythonJupyterIcons

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerExecutionAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerExecutionAction

fun getJupyterToolWindow(project: Project): ToolWindow? {
  return ToolWindowManager.getInstance(project).getToolWindow(JUPYTER_TOOL_WINDOW_ID)
}

fun getOrCreateJupyterToolWindow(project: Project): ToolWindow {
  val toolWindowManager = ToolWindowManager.getInstance(project)
  // The window is registered only on first use and reused afterwards, though its icon is set again
  // on every call.
  val toolWindow = toolWindowManager.getToolWindow(JUPYTER_TOOL_WINDOW_ID) ?: toolWindowManager.registerToolWindow(
    RegisterToolWindowTask(
      id = JUPYTER_TOOL_WINDOW_ID,
      anchor = ToolWindowAnchor.BOTTOM,
      canCloseContent = true
    )
  )
  toolWindow.setIcon(PythonJupyterIcons.ToolWindowJupyter)
  return toolWindow
}

fun showJupyterServerManagementToolWindow(
  execution: JupyterServerExecution,
  handler: JupyterNotebookProcessHandler,
  module: Module
) {
  val project = module.project
  val serverContentTitle = JupyterBundle.message("Jupyter.toolwindow.server.title", module.name)
  val logContentTitle = JupyterBundle.message("Jupyter.toolwindow.server.log.title")
  val toolWindow = getOrCreateJupyterToolWindow(project)
  // A new console is created on every call and bound to this run's process handler, so the tab
  // shows only the current run's output.
  val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), true, true)
  console.setHelpId(JUPYTER_SERVER_LOG_HELP_ID)
  console.attachToProcess(handler)

  val ui = RunnerLayoutUi.Factory.getInstance(project).create(RUNNER_ID, serverContentTitle, serverContentTitle, project)
  // The log pane is made non-closeable so the runner view always keeps its console.
  val consoleContent = ui.createContent(RUNNER_ID, console.component, logContentTitle,
                                        null, console.preferredFocusableComponent).apply {
    isCloseable = false
  }
  ui.addContent(consoleContent)
  // Start targets the module but stop targets this specific execution, so stop acts on the run
  // shown in this tab.
  val group = DefaultActionGroup(JupyterStartServerExecutionAction(module), JupyterStopServerExecutionAction(execution))
  ui.options.setLeftToolbar(group, "unknown")
  val manager = toolWindow.contentManager
  // Tabs are matched by title, which embeds the module name, so restarting a module's server
  // replaces its old tab instead of adding another.
  manager.findContent(serverContentTitle)?.let {
    manager.removeContent(it, true)
  }
  val contentFactory = ContentFactory.SERVICE.getInstance()
  val newContent = contentFactory.createContent(ui.component, serverContentTitle, true).apply {
    isCloseable = false
  }
  // Index 0 puts the newest server tab first.
  manager.addContent(newContent, 0)
  // The listener is built with the new tab, module and handler; its reference is not kept here.
  @Suppress("UNUSED_VARIABLE")
  val listener = JupyterServerContentCloseListener(newContent, module, handler)
  JUPYTER_NOTIFICATION_GROUP.createNotification(JupyterBundle.message("jupyter.server.starting.notification"), INFORMATION).notify(project)
}

fun createJupyterNotification(message: String): Notification = EVENT_LOG_NOTIFICATION_GROUP.createNotification("", message,
                                                                                                              INFORMATION, null)

fun notifyJupyterServerStarted(project: Project, connectionParameters: JupyterConnectionParameters) {
  val url = connectionParameters.authHandler.shareableUrl(connectionParameters.platformUrl).toExternalForm()
  val message = "Jupyter Server started at " + connectionParameters.urlString
  // The link target is the shareable URL from the auth handler, while the visible text stays the
  // plain urlString.
  val messageWithURL = "Jupyter Server started at <a href=\"${url}\">${connectionParameters.urlString}</a>"
  JUPYTER_NOTIFICATION_GROUP.createNotification("", messageWithURL, INFORMATION, NotificationListener.URL_OPENING_LISTENER).notify(project)
  // The log-only copy carries the same URL as an Open in Browser action instead of an inline link.
  createJupyterNotification(message).addAction(BrowseNotificationAction("Open in Browser", url)).notify(project)
}

fun notifyJupyterServerTerminated(project: Project) {
  // The same stopped message goes to both groups, with no listener attached.
  listOf(JUPYTER_NOTIFICATION_GROUP, EVENT_LOG_NOTIFICATION_GROUP).forEach {
    it.createNotification("", JupyterBundle.message("jupyter.server.stopped"), INFORMATION, null).notify(project)
  }
}

private const val RUNNER_ID = "JupyterServerRunner"
private const val JUPYTER_TOOL_WINDOW_ID = "Jupyter"
/**
 * Balloons appear on the tool window whose id is JUPYTER_TOOL_WINDOW_ID, the same id used when
 * registering the window.
 */
val JUPYTER_NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Jupyter Server (Tool Window)", JUPYTER_TOOL_WINDOW_ID, false)
private val EVENT_LOG_NOTIFICATION_GROUP = NotificationGroup.logOnlyGroup("Jupyter Server (Event Log)")
private const val JUPYTER_SERVER_LOG_HELP_ID = "tool_window.jupyter_server_log"
