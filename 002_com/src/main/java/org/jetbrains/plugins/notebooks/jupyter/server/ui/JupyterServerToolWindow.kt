/*
 * Builds the Jupyter tool window and posts notifications about the server's lifecycle. The window
 * is found by its id or registered at the bottom on first use.
 * showJupyterServerManagementToolWindow then adds a tab holding a console attached to the server's
 * process handler, framed in a runner layout with start and stop buttons. Start and stop messages
 * go to two groups: one tied to the tool window with a clickable link, and one kept only in the
 * event log with a browser action instead.
 */
package org.jetbrains.plugins.notebooks.jupyter.server.ui

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.content.ContentFactory
import icons.PythonJupyterIcons
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterNotebookProcessHandler
import org.jetbrains.plugins.notebooks.jupyter.isMultipleModuleProject
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerExecutionAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerExecutionAction

const val JUPYTER_TOOL_WINDOW_ID = "Jupyter"

private const val RUNNER_ID = "JupyterServerRunner"
/**
 * The false flag keeps these out of the event log; EVENT_LOG_NOTIFICATION_GROUP carries the logged
 * copy instead.
 */
val JUPYTER_NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Jupyter Server (Tool Window)", JUPYTER_TOOL_WINDOW_ID, false)
private val EVENT_LOG_NOTIFICATION_GROUP = NotificationGroup.logOnlyGroup("Jupyter Server (Event Log)")

fun getOrCreateJupyterToolWindow(project: Project): ToolWindow {
  val toolWindowManager = ToolWindowManager.getInstance(project)
  // Registration happens only when no window with this id exists yet, so the icon is set just once
  // and later calls reuse the same window.
  return toolWindowManager.getToolWindow(JUPYTER_TOOL_WINDOW_ID)
         ?: toolWindowManager.registerToolWindow(JUPYTER_TOOL_WINDOW_ID, true, ToolWindowAnchor.BOTTOM, project, false).apply {
           setIcon(PythonJupyterIcons.ToolWindowJupyter)
         }
}

fun showJupyterServerManagementToolWindow(execution: JupyterServerExecution, handler: JupyterNotebookProcessHandler, module: Module) {
  val project = module.project
  // In a multi-module project the title names the module, giving each module its own tab; the
  // title is also the key used below to find an older tab.
  val title = when {
                isMultipleModuleProject(project) -> JupyterBundle.message("Jupyter.toolwindow.server.log.for.module.title", module.name)
                else -> JupyterBundle.message("Jupyter.toolwindow.server.log.title")
              }
  val toolWindow = getOrCreateJupyterToolWindow(project)
  val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), true, true).also { it.attachToProcess(handler) }
  val ui = RunnerLayoutUi.Factory.getInstance(project).create(RUNNER_ID, title, title, project)
  val content = ui.createContent(RUNNER_ID, console.getComponent(), title, null, console.getPreferredFocusableComponent())
  ui.addContent(content)
  // Start is bound to the module, while stop targets this exact execution, so stop acts on the
  // server whose log this tab shows.
  val group = DefaultActionGroup(JupyterStartServerExecutionAction(module), JupyterStopServerExecutionAction(execution))
  ui.options.setLeftToolbar(group, ActionPlaces.UNKNOWN)
  val manager = toolWindow.contentManager
  // A tab with the same title from an earlier start is removed and disposed first, so restarting a
  // server leaves one log tab, not two.
  manager.findContent(title)?.let {
    manager.removeContent(it, true)
  }
  // The new tab goes first, at index 0, and the user cannot close it.
  manager.addContent(ContentFactory.SERVICE.getInstance().createContent(ui.component, title, true).apply {
    isCloseable = false
  }, 0)
  JUPYTER_NOTIFICATION_GROUP.createNotification("Starting Jupyter Server...", NotificationType.INFORMATION).notify(project)
}

fun notifyJupyterServerStarted(project: Project, connectionParameters: JupyterConnectionParameters) {
  // The token rides in the query string of the link, so with urlString U and token T the link is
  // U?token=T, while the visible text shows only U.
  val url = connectionParameters.urlString + "?token=" + connectionParameters.token
  val message = "Jupyter Server started at ${connectionParameters.urlString}"
  val messageWithURL = "Jupyter Server started at <a href=\"$url\">${connectionParameters.urlString}</a>"
  // The HTML link in this message is opened by URL_OPENING_LISTENER when clicked.
  JUPYTER_NOTIFICATION_GROUP.createNotification("", messageWithURL, NotificationType.INFORMATION, NotificationListener.URL_OPENING_LISTENER).notify(project)
  // The event-log copy holds plain text without the link and gets an Open in Browser action
  // pointing at the same token URL.
  EVENT_LOG_NOTIFICATION_GROUP.createNotification("", message, NotificationType.INFORMATION, null).also {
    it.addAction(BrowseNotificationAction("Open in Browser", url))
  }.notify(project)
}

fun notifyJupyterServerTerminated(project: Project) {
  // The stop message goes to both groups, with no listener or action since there is nothing to
  // open.
  for (group in listOf(JUPYTER_NOTIFICATION_GROUP, EVENT_LOG_NOTIFICATION_GROUP))
    group.createNotification("", "Jupyter Server stopped", NotificationType.INFORMATION, null).notify(project)
}
