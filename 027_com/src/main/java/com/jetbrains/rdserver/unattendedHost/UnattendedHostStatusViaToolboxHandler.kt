/*
 * Answers the Toolbox service request named status, for GET only, with a JSON snapshot of the
 * running IDE. handleToolboxRequest gathers data from the unattended mode manager, the host
 * activity tracker, the UI diagnostics service and the project manager. It builds an
 * IdeStatusForToolbox from that data and hands it to onResult, wrapped in an envelope.
 * parseRequest ignores the body, so the request value is always Unit.
 */
package com.jetbrains.rdserver.unattendedHost

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.intellij.idea.AppMode
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.remoteController.cli.UnattendedHostUiDiagnosticsService
import com.jetbrains.rdserver.unattendedHost.connection.UnattendedModeManagerImpl
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostActivityTracker
import io.netty.handler.codec.http.HttpMethod
import org.jetbrains.ide.ToolboxServiceHandler

/**
 * This handler responds to [ToolboxServiceHandler]
 */
internal class UnattendedHostStatusViaToolboxHandler : ToolboxServiceHandler<Unit> {

  /**
   * Created on first use, with pretty-printed output and HTML escaping turned off, so characters
   * such as < or & in project names and paths stay literal.
   */
  private val gson: Gson by lazy {
    GsonBuilder()
      .setPrettyPrinting()
      .disableHtmlEscaping()
      .create()
  }

  override fun getRequestName(): String {
    return "status"
  }

  override fun isMethodSupported(method: HttpMethod): Boolean {
    return method == HttpMethod.GET
  }

  override fun parseRequest(request: JsonElement) {
    // no-op, no parameters
  }

  override fun handleToolboxRequest(
    lifetime: Disposable,
    request: Unit,
    onResult: (JsonElement) -> Unit,
  ) {
    val hostManager = UnattendedModeManagerImpl.getInstance()
    val hostActivityTracker = UnattendedHostActivityTracker.getInstance()
    val diagnosticsService = UnattendedHostUiDiagnosticsService.getInstance()
    // The freeze flag is inverted below to fill synchronizedWithMainThread.
    val (modal, freeze) = diagnosticsService.checkMainThreadStatus()
    // Each open project contributes its name and base path, in the order the project manager lists
    // them.
    val projects = ProjectManager.getInstance().openProjects.map { project ->
      IdeStatusProject(project.name, project.basePath)
    }
    val pid = ProcessHandle.current().pid()
    val status = IdeStatusForToolbox(
      appMode = if (AppMode.isRemoteDevHost()) AppModeEnum.RemoteDev else AppModeEnum.Default,
      directLink = hostManager.remoteDevDirectLink(),
      controllerConnected = hostActivityTracker.isControllerConnected,
      controllerInactiveForMinutes = hostActivityTracker.getSecondsSinceLastControllerActivity(),
      progressRunning = hostActivityTracker.anyProgressRunning,
      modalDialogOpen = modal,
      synchronizedWithMainThread = !freeze,
      pid = pid,
      projects = projects,
    )
    // The envelope always reports status as accepted, and it repeats pid at the top level next to
    // the serialized ideStatus.
    val statusObject = JsonObject().also { json ->
      json.addProperty("status", "accepted")
      json.addProperty("pid", pid)
      json.add("ideStatus", gson.toJsonTree(status))
    }
    onResult(statusObject)
  }
}
