/*
 * Hosts a JCEF browser that loads the preview page from the web API's HTTP URL and passes
 * notebook, settings, scroll, kernel-message and single-cell updates on to JupyterJCefWebApi,
 * which talks to the page. After each page load, a load handler calls the page's jcefMain with the
 * WebSocket URL, CSS path and trust flag. The web API and the browser are registered with Disposer
 * as children of this view, so disposing the view disposes them. On Windows, wheel events are
 * re-posted to the parent with their direction inverted.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.ui.jcef.JBCefBrowser
import javax.swing.JComponent
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter
import org.jetbrains.extensions.setBackgroundToEditorColor
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterOneCellViewApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelView
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import java.awt.Toolkit
import java.awt.event.MouseWheelEvent
import java.awt.event.MouseWheelListener

/**
 * Unless given one, the web API comes from notebookOpened with the same controller.
 */
class JupyterPreviewJCefView(
    controller: JupyterPreviewHtmlPanelController,
    private val jCefWebApi: JupyterJCefWebApi = JupyterJCefWebApi.notebookOpened(controller)
): JupyterPreviewFrontEndApi, JupyterPreviewHtmlPanelView {

    /**
     * Logs under the JupyterOneCellViewApi category rather than this class.
     */
    private val log = Logger.getInstance(JupyterOneCellViewApi::class.java)

    init {
        log.warn("Will create JCef browser")
    }

    /**
     * Property initializers and init blocks run in declaration order, so the browser is built
     * between the two init blocks.
     */
    private val jbBrowser = JBCefBrowser(JupyterJCefWebApi.httpUrl).also {
        log.warn("JCef loaded ${it.cefBrowser} for url ${JupyterJCefWebApi.httpUrl}")
    }

    init {
        // dispose() below is empty, so releasing the web API and browser relies on these Disposer
        // registrations.
        Disposer.register(this, jCefWebApi)
        Disposer.register(this, jbBrowser)
        jbBrowser.setBackgroundToEditorColor()

        if (SystemInfoRt.isWindows) {
            patchWheelScroll(jbBrowser.component)
        }


        // Computed once at construction, so every later page load reuses this CSS path.
        val cssPath = JupyterJCefWebApi.httpUrl + controller.getCssUri()

        jbBrowser.jbCefClient.addLoadHandler(object : CefLoadHandlerAdapter() {
            // The WebSocket URL and the trust flag are read again on every load end, so a reload
            // picks up their current values; the Boolean turns into the text true or false inside
            // the quotes.
            override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
                val url = jCefWebApi.wsUrl
                val isTrusted = controller.isNotebookTrusted()

                frame.executeJavaScript("jcefMain('${url}', '${cssPath}', '${isTrusted}');", browser.url, 0)
            }
        }, jbBrowser.cefBrowser)
    }

    override fun setScale(scale: Double) {
        jbBrowser.setZoomLevel(scale)
    }

    override fun getComponent(): JComponent {
        return jbBrowser.component
    }


    override fun dispose() {
    }

    override fun onNotebookChanged(event: JupyterEvent) {
        jCefWebApi.onNotebookChanged(event)
    }

    override fun onSettingsChanged(settings: JupyterSettings) {
        jCefWebApi.onSettingsChanged(settings)
    }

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

// Re-posts wheel events to the parent with the rotation direction inverted, consuming the original.
private fun patchWheelScroll(component: JComponent) {
  // The new event has the parent as its source and the opposite rotation, so a rotation of 1
  // becomes -1; it goes through the system event queue and is delivered later, while consuming the
  // original keeps the browser component from acting on it.
  component.addMouseWheelListener { originalEvent ->
    assert(component == originalEvent.source)
    val fixedEvent = MouseWheelEvent(component.parent,
      originalEvent.id,
      originalEvent.`when`,
      originalEvent.modifiersEx,
      originalEvent.x,
      originalEvent.y,
      originalEvent.clickCount,
      originalEvent.isPopupTrigger,
      originalEvent.scrollType,
      originalEvent.scrollAmount,
      originalEvent.wheelRotation * -1)
    Toolkit.getDefaultToolkit().systemEventQueue.postEvent(fixedEvent)
    originalEvent.consume()
  }
}
