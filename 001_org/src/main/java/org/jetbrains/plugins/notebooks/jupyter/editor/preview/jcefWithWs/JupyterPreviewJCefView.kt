/*
 * Hosts the notebook preview in an embedded JCEF browser. The browser loads the page at the HTTP
 * URL of JupyterJCefWebApi, and after each load finishes it calls the page's jcefMain with the
 * websocket URL, the CSS URL and the trust flag. Notebook, settings, scroll, message and
 * single-cell updates all go to jCefWebApi, not to the browser. Only the background colour and the
 * zoom touch the browser directly. The web API and the browser are both registered with Disposer
 * as children of this view, so they are freed along with it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefBrowser
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelView
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import java.awt.Color
import javax.swing.JComponent

class JupyterPreviewJCefView(controller: JupyterPreviewHtmlPanelController, private val jCefWebApi: JupyterJCefWebApi = JupyterJCefWebApi.notebookOpened(controller)) : JupyterPreviewFrontEndApi, JupyterPreviewHtmlPanelView {

  private val jbBrowser = JBCefBrowser(JupyterJCefWebApi.httpUrl)

  init {
    Disposer.register(this, jCefWebApi)
    Disposer.register(this, jbBrowser)
    val css = JupyterJCefWebApi.httpUrl + controller.cssUri

    jbBrowser.jbCefClient.addLoadHandler(
      object : CefLoadHandlerAdapter() {
        override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
          val wsUrl = jCefWebApi.wsUrl
          val trusted = controller.isNotebookTrusted
          // This runs on every load end, including reloads, so the socket URL and the trust flag
          // are read fresh each time the page starts.
          frame.executeJavaScript("jcefMain('$wsUrl', '$css', '$trusted');", browser.url, 0)
        }
      },
      jbBrowser.cefBrowser)
  }


  override fun setBackground(color: Color) {
    // CSS hex color built from the RGB components
    val hex = arrayOf(color.red, color.green, color.blue).joinToString("", prefix = "#") { it.toString(16).padStart(2, '0') }
    jbBrowser.cefBrowser.run {
      executeJavaScript("document.body.style.backgroundColor = '$hex'", url, 0)
    }
  }

  /**
   * Disposing this view still disposes its children through the Disposer registrations made in
   * init.
   */
  override fun dispose() {}

  /**
   * The value is passed through to the CEF zoom level unchanged in both directions.
   */
  override var scale: Double
    get() = jbBrowser.cefBrowser.zoomLevel
    set(value) {
      jbBrowser.cefBrowser.zoomLevel = value
    }

  override fun onNotebookChanged(event: JupyterEvent) {
    jCefWebApi.onNotebookChanged(event)
  }

  override fun onSettingsChanged(settings: JupyterSettings) {
    jCefWebApi.onSettingsChanged(settings)
  }

  override val component: JComponent
    get() = jbBrowser.component

  override fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) {
    jCefWebApi.scrollPreview(cellIndex, cellDistanceFromTheTop)
  }

  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    jCefWebApi.sendMessageToFrontEnd(message)
  }

  override fun setOneCell(cellData: JsonNode) {
    jCefWebApi.setOneCell(cellData)
  }
}
