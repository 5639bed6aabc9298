/*
 * Shows a Jupyter notebook preview in an embedded Chromium browser and forwards notebook,
 * settings, scroll, cell and message updates to a web API object that talks to the page. On
 * construction the view picks a browser, makes the web API and browser children of itself via
 * Disposer, and attaches a load handler. When a page finishes loading, the handler calls the
 * page's jcefMain function with the websocket URL, a CSS URL, the trust flag and the offscreen
 * flag. Zoom is cached so that asking again for the current scale skips the browser call.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefBrowserBase
import java.lang.ref.WeakReference
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter
import org.jetbrains.extensions.setBackgroundToEditorColor
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelView
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterEvent
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings

/**
 * Uses [JupyterJCefWebApi] to communicate with the front-end.
 */
class JupyterPreviewJCefView(
    controller: JupyterPreviewHtmlPanelController,
    val customBrowser: JBCefBrowserBase? = null,
    offscreen: Boolean,
    private val jCefWebApi: JupyterJCefWebApi = JupyterJCefWebApi.notebookOpened(controller)
) : JupyterPreviewFrontEndApi, JupyterPreviewHtmlPanelView {

    private val jbBrowser: JBCefBrowserBase

    private var scaleCachedValue = 0.0

    init {
        // When no browser is passed in, a new JBCefBrowser opens the web API's HTTP URL.
        jbBrowser = customBrowser ?: JBCefBrowser(JupyterJCefWebApi.httpUrl)
        // Both are registered as children, so disposing this view disposes them too, which is why
        // dispose() itself is empty.
        Disposer.register(this, jCefWebApi)
        Disposer.register(this, jbBrowser)
        if (jbBrowser is JBCefBrowser) {
            jbBrowser.setBackgroundToEditorColor()
        }
        // The handler is added for this browser only.
        jbBrowser.jbCefClient.addLoadHandler(MyCefLoadHandlerAdapter(jCefWebApi, controller, offscreen), jbBrowser.cefBrowser)
        scaleCachedValue = 1.0
    }

    override fun getScale(): Double = scaleCachedValue

    override fun setScale(value: Double) {
        // An exact Double comparison; any different value, however close, reaches the browser.
        if (scaleCachedValue == value) return

        jbBrowser.setZoomLevel(value)
        scaleCachedValue = value
    }

    override fun setScaleAccordingToFontSize(fontInPixels: Double) {
        // For example, an 18 px font gives 18 / 12 = 1.5, which goes through setScale and its
        // cache check.
        scale = fontInPixels / BASE_FONT_SIZE
    }


    /**
     * Only a JBCefBrowser has a component here, so a custom browser of another JBCefBrowserBase
     * type makes this throw IllegalStateException.
     */
    override fun getComponent() = (jbBrowser as? JBCefBrowser)?.component ?: error("No component")

    override fun dispose() {}

    override fun onNotebookChanged(event: JupyterEvent) = jCefWebApi.onNotebookChanged(event)

    override fun onSettingsChanged(settings: JupyterSettings) = jCefWebApi.onSettingsChanged(settings)

    override fun scrollPreview(cellIndex: Int, cellDistanceFromTheTop: Int) = jCefWebApi.scrollPreview(cellIndex, cellDistanceFromTheTop)

    override fun sendMessageToFrontEnd(message: JupyterMessage) = jCefWebApi.sendMessageToFrontEnd(message)

    override fun setOneCell(cellData: JsonNode) = jCefWebApi.setOneCell(cellData)

    private class MyCefLoadHandlerAdapter(
        jCefWebApi: JupyterJCefWebApi,
        controller: JupyterPreviewHtmlPanelController,
        private val offscreen: Boolean
    ) : CefLoadHandlerAdapter() {
        // Built once when the handler is created, from the controller's cssUri at that moment.
        private val css = JupyterJCefWebApi.httpUrl + controller.cssUri

        // Weak references keep the handler from holding the web API and controller alive; if
        // either has been collected, or wsUrl is still null, onLoadEnd does nothing.
        private val jCefWebApiRef = WeakReference(jCefWebApi)
        private val controllerRef = WeakReference(controller)

        override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
            val instance = jCefWebApiRef.get() ?: return
            val wsUrl = instance.wsUrl ?: return

            val controller = controllerRef.get() ?: return
            // Read on every load, so a reload picks up the current trust state.
            val trusted = controller.isNotebookTrusted

            // All four values are put in quotes, so the script receives the two booleans as the
            // text 'true' or 'false'.
            frame.executeJavaScript("jcefMain('$wsUrl', '$css', '$trusted', '$offscreen');", browser.url, 0)
        }
    }

    private companion object {
        @Deprecated(message = "Base font size used to derive the zoom level.")
        const val BASE_FONT_SIZE = 12.0
    }
}
