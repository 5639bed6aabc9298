/*
 * Bridges Kotlin and the preview page's JavaScript. The constructor reads the page's global
 * frontendGateway object, stores the notebook JSON, settings, trust flag and callback objects on
 * it, then calls main(). Afterwards the handle methods and onMessageFromKernel call into the page,
 * while the page calls back through the exposed logger, URL opener, focus listener and comm API.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.intellij.openapi.project.Project
import javafx.event.EventHandler
import javafx.scene.web.WebEngine
import netscape.javascript.JSObject
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.buildCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import javax.swing.JOptionPane

/**
 * Manages the JS part of the web frontend and the communication with it.
 */
class JupyterWebFrontendGateway(
  webEngine: WebEngine,
  notebookFile: NotebookVirtualFile,
  private val trusted: () -> Boolean,
  private val project: Project,
  printToConsole: (Boolean, String) -> Unit,
  openUrl: (String) -> Unit = {},
  handleFocusChanged: (Int, Int) -> Unit = { _, _ -> },
  createCellCallback: (Int) -> JupyterCellExecutionCallback,
) {
  // Requires the loaded page to define a global frontendGateway with a listener member; both are
  // cast directly, so a page lacking them fails construction.
  private val frontendGateway: JSObject = webEngine.executeScript("frontendGateway") as JSObject
  private val notebookChangeListener: JSObject = frontendGateway.getMember("listener") as JSObject

  // These are plain objects set as members of the page object, so script calls their methods by
  // name; a null log message is dropped.
  private val logger = object {
    fun log(highSeverity: Boolean, message: String?) = message?.let { printToConsole(highSeverity, it) }
  }

  private val urlOpener = object {
    fun openUrl(url: String) = openUrl.invoke(url)
  }

  private val previewFocusListener = object {
    fun onFocusChanged(oldIndex: Int, newIndex: Int) = handleFocusChanged(oldIndex, newIndex)
  }

  /**
   * Lets the JS side send comm messages to the kernel of the notebook.
   */
  private val commApi = object {
    // Returns null without sending when the notebook has no session. Data is parsed as JSON with
    // Gson, and a cellId of "3" attaches cell 3's callback, while a non-numeric one sends with
    // none.
    fun sendCommMessageToKernel(commId: String, messageType: String, data: String, cellId: String): String? {
      val session = JupyterRuntimeService.getInstance(project).getSession(notebookFile)
      return if (session != null) {
        val jsonData = Gson().fromJson(data, JsonElement::class.java)
        val message = buildCommMessage(
          session,
          commId,
          messageType,
          jsonData
        )
        val manager = JupyterCellExecutionManager.getInstance(project)
        val callback = cellId.toIntOrNull()?.let { createCellCallback(it) }
        manager.sendMessageToKernel(session, message, callback)
      }
      else {
        null
      }
    }
  }

  // Trust is re-evaluated on every call, so each settings or notebook notification reaches the
  // page with the current flag.
  private fun updateTrust() { frontendGateway.setMember("trusted", trusted()) }

  fun handleSettingsChange(jupyterSettings: JupyterSettings) {
    updateTrust()
    val settingsChangeListener = frontendGateway.getMember("settingsChangeListener") as JSObject
    settingsChangeListener.call("settingsChanged", jupyterSettings)
  }

  fun handleNotebookChange(jupyterEvent: JupyterEvent) {
    updateTrust()
    notebookChangeListener.call("onEvent", jupyterEvent)
  }

  fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) {
    val scrollListener = frontendGateway.getMember("scrollListener") as JSObject
    scrollListener.call("scrollToCell", cellIndex, cellDistanceFromTheTop)
  }

  init {
    // All members are set before main() runs, so the script finds them on startup; page alerts
    // show as a Swing message dialog.
    frontendGateway.setMember("notebook", notebookFile.notebook.asJson())
    frontendGateway.setMember("settings", JupyterSettings.getInstance())
    updateTrust()
    frontendGateway.setMember("logger", logger)
    frontendGateway.setMember("urlOpener", urlOpener)
    frontendGateway.setMember("previewFocusListener", previewFocusListener)
    frontendGateway.setMember("commApi", commApi)
    webEngine.onAlert = EventHandler { event -> JOptionPane.showMessageDialog(null, event.data) }
    webEngine.executeScript("main()")
  }

  internal fun onMessageFromKernel(message: JupyterMessage) {
    // The kernel message goes to the page as a JSON string.
    frontendGateway.call("onMessageFromKernel", message.json.toString())
  }
}
