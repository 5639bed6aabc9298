/*
 * Exposes a POST-only IDE REST endpoint under the service name "python.scientific" that turns a
 * posted display message into a figure in the plot tool window. execute finds the last focused or
 * opened project, and showFigure parses the request body and asks the handler registered for the
 * message's type to build the figure. Adding the figure to the tool window and selecting its plots
 * tab is then queued on the UI thread. Requests are accepted only when the project has the
 * matplotlib-in-toolwindow option on, and the reply is always OK.
 */
package com.jetbrains.python.scientific

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.python.scientific.figures.PyPlotToolWindow
import com.jetbrains.python.scientific.figures.display.DisplayMessageHandlerEP
import com.jetbrains.python.scientific.figures.parse
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.RestService
import org.jetbrains.io.NettyUtil

class PySciRestService : RestService() {
  override fun getServiceName(): String {
    return "python.scientific"
  }

  override fun isMethodSupported(method: HttpMethod): Boolean {
    return method === HttpMethod.POST
  }

  override fun isSupported(request: FullHttpRequest): Boolean {
    // The base check runs on the request returned by NettyUtil.ensureRequestUriIsRelative, not on
    // the raw request.
    val request = NettyUtil.ensureRequestUriIsRelative(request)
    return super.isSupported(request)
  }

  override fun execute(urlDecoder: QueryStringDecoder,
                       request: FullHttpRequest,
                       context: ChannelHandlerContext): String? {
    val project = getLastFocusedOrOpenedProject()
    // With no project the error is only logged and OK is still sent, so the sender never sees a
    // failure status.
    if (project == null) {
      LOG.error("Failed to find opened project")
      sendOk(request, context)
      return null
    }

    showFigure(request, project)
    sendOk(request, context)
    return null
  }

  /**
   * Parsing and figure creation run on the thread that handles the request; only the tool window
   * update is deferred with invokeLater because it touches the UI.
   */
  private fun showFigure(request: FullHttpRequest, project: Project) {
    val reader = createJsonReader(request)
    val displayMessage = parse(reader)
    val messageBody = displayMessage.body

    val handler = DisplayMessageHandlerEP.getHandler(displayMessage.type)
    val figure = handler.createFigure(messageBody, project)

    ApplicationManager.getApplication().invokeLater {
      val figureToolWindow = PyPlotToolWindow.getInstance(project)
      figureToolWindow.addFigure(figure)

      focusLastFigure(project)
    }
  }

  private fun focusLastFigure(project: Project) {
    // Callers must be on the dispatch thread; showFigure meets this by calling it inside
    // invokeLater.
    ApplicationManager.getApplication().assertIsDispatchThread()
    val window = ToolWindowManager.getInstance(project).getToolWindow("SciView") ?: return
    window.show(null)

    // The content at index 1 is taken as the plots tab; if there is none, the window is shown but
    // no tab is selected.
    val plotsTab = window.contentManager.getContent(1) ?: return
    window.contentManager.setSelectedContent(plotsTab)
  }

  override fun isOriginAllowed(request: HttpRequest): OriginCheckResult {
    // Uses the same project lookup as execute, so with no project every origin is forbidden.
    val project = getLastFocusedOrOpenedProject() ?: return OriginCheckResult.FORBID

    return if (PySciProjectComponent.getInstance(project).isMatplotlibInToolwindow) {
      OriginCheckResult.ALLOW
    }
    else OriginCheckResult.FORBID
  }
}
