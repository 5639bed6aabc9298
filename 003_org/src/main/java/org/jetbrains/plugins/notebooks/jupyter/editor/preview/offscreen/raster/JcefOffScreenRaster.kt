/*
 * Renders a web page in an off-screen CEF browser into one shared raster buffer, and exposes
 * vertical slices of that raster as viewports with listeners. CEF calls the render handler, which
 * writes pixels into the buffer's back buffer under bufferLock and then schedules a flip through
 * invokeLater; only the viewports that the flip reports as affected get contentChanged. Creating,
 * removing or moving viewports grows or shrinks the raster height, always leaving bottomPadding
 * spare rows. Any resize swaps in a new buffer object, tells the browser it was resized and
 * rebinds every viewport to the new buffer.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser
import org.cef.browser.CefBrowser
import org.cef.callback.CefDragData
import org.cef.handler.CefRenderHandler
import org.cef.handler.CefScreenInfo
import java.awt.Point
import java.awt.Rectangle
import java.nio.ByteBuffer

class JcefOffScreenRaster(initialWidth: Int, initialHeight: Int, url: String) : Disposable {

    private companion object {
        /**
         * Spare rows kept below the lowest required bottom, so small changes don't recreate the
         * buffer each time. For example, a viewport with top 0 and height 500 on a 300-row raster
         * grows the raster to 600.
         */
        const val bottomPadding = 100
    }

    /**
     * Guards swapping and using rasterBuffer, which CEF callbacks and resize code both touch.
     */
    private val bufferLock = Any()

    /** Protected by [bufferLock]. */
    private var rasterBuffer: JcefOffScreenBuffer = JcefOffScreenBuffer(initialWidth, initialHeight)

    private val viewPorts = mutableListOf<JcefOffscreenViewPortRw>()

    val rasterHeight
        get() = rasterBuffer.height

    private val handler = object : CefRenderHandler {

        // The buffer's size is reported as the browser's view, so CEF paints frames at the
        // raster's dimensions.
        override fun getViewRect(browser: CefBrowser?): Rectangle =
            synchronized(bufferLock) {
                Rectangle(rasterBuffer.width, rasterBuffer.height)
            }

        override fun getScreenInfo(browser: CefBrowser?, screenInfo: CefScreenInfo): Boolean {
            val r = getViewRect(browser)
            val focused = false
            val antiAliasing = 32
            val depthPerComonent = 4
            screenInfo.Set(getDeviceScaleFactor(browser), antiAliasing, depthPerComonent, focused, r, r)
            return true
        }

        // With no on-screen window, view coordinates are passed through as screen coordinates.
        override fun getScreenPoint(browser: CefBrowser?, viewPoint: Point) = viewPoint

        override fun getDeviceScaleFactor(browser: CefBrowser?): Double =
            synchronized(bufferLock) {
                rasterBuffer.scale
            }

        // When a popup hides, its region is removed from the buffer and then flipped, so the page
        // beneath shows again; no size check applies here.
        override fun onPopupShow(browser: CefBrowser?, show: Boolean) {
            if (!show) {
                val popupRect: Rectangle = rasterBuffer.destroyPopUp()
                ApplicationManager.getApplication().invokeLater {
                    updateImageFromCef(arrayOf(popupRect))
                }
            }
        }

        // CEF sends the popup bounds before it paints the popup, so the buffer can set up the
        // popup region first.
        override fun onPopupSize(browser: CefBrowser, size: Rectangle) {
            rasterBuffer.createPopUp(size)
        }

        override fun onPaint(
            browser: CefBrowser?,
            popup: Boolean,
            dirtyRects: Array<out Rectangle>,
            buffer: ByteBuffer,
            width: Int,
            height: Int
        ) {
            val ensureBufferSizeCorrect: Boolean
            // Popup pixels go to the popup's place in the back buffer, and the dirty rect is moved
            // to that location so the flip copies the right area.
            if (popup) {
                synchronized(bufferLock) {
                    dirtyRects[0].location = rasterBuffer.drawPopUpOnBackBuffer(buffer).location
                }
                ensureBufferSizeCorrect = false
            } else {
                // The frame's width and height are kept for a later check, so that a frame painted
                // for a size the raster no longer has is not flipped.
                synchronized(bufferLock) {
                    rasterBuffer.saveToBackBuffer(buffer, width, height)
                }
                ensureBufferSizeCorrect = true
            }
            // The flip and the listener calls are deferred to the application's UI thread.
            ApplicationManager.getApplication().invokeLater {
                updateImageFromCef(
                    dirtyRects,
                    if (ensureBufferSizeCorrect)
                        width to height
                    else null
                )
            }
        }

        private fun updateImageFromCef(
            dirtyRects: Array<out Rectangle>,
            bufferSizeToCheck: Pair<Int, Int>? = null
        ) {
            // Affected viewports are collected under the lock, and their listeners are called only
            // after the lock is released.
            val viewPortsAffected = mutableListOf<JcefOffscreenViewPortRw>()
            synchronized(bufferLock) {
                // If the size check fails, the frame stays in the back buffer and is never
                // flipped.
                if (bufferSizeToCheck == null) {
                    viewPortsAffected += rasterBuffer.flipBuffer(dirtyRects, viewPorts)
                } else if (rasterBuffer.isBufferSizeCorrect(bufferSizeToCheck.first, bufferSizeToCheck.second)) {
                    viewPortsAffected += rasterBuffer.flipBuffer(dirtyRects, viewPorts)
                }
            }

            viewPortsAffected.forEach { it.viewPortListener.contentChanged() }
        }

        override fun onCursorChange(browser: CefBrowser?, cursor: Int) = false
        override fun startDragging(
            browser: CefBrowser?,
            dragData: CefDragData?,
            mask: Int,
            x: Int,
            y: Int
        ) =
            false
        override fun updateDragCursor(browser: CefBrowser?, operation: Int) {}
    }

    /**
     * The browser is registered as a child disposable, so it is disposed together with this
     * raster, and links it opens go to an external browser.
     */
    private val browser = JBCefOsrHandlerBrowser.create(url, handler).also {
        Disposer.register(this, it)
        it.setOpenLinksInExternalBrowser(true)
    }

    fun getBrowser() = browser

    override fun dispose() {

    }

    fun createViewPort(
        top: Int,
        height: Int,
        viewPortListener: JcefOffScreenViewPortListener,
    ): JcefOffscreenViewPortRo {
        // The raster is grown to cover the new viewport's bottom before the viewport is bound to
        // the buffer.
        growIfNeeded(top + height)
        val vp = JcefOffscreenViewPortRw.create(top, height, rasterBuffer, viewPortListener)
        viewPorts += vp

        return vp
    }

    fun removeViewPort(viewPort: JcefOffscreenViewPortRo) {
        val hasRemoved = viewPorts.remove(viewPort)
        assert(hasRemoved) { "View port $viewPort doesn't exist" }

        // The raster shrinks to the lowest remaining bottom plus padding, but only if it is taller
        // than that. For example, a bottom of 400 on an 800-row raster gives 500 rows. If no
        // viewports remain, the height stays as it is.
        val lastBottom = viewPorts.maxOfOrNull(JcefOffscreenViewPortRo::bottom)
        if (lastBottom != null) {
            val newHeight = lastBottom + bottomPadding
            if (rasterHeight > newHeight) {
                changeRasterHeight(newHeight)
            }
        }
    }

    fun changeRasterWidth(newWidth: Int) {
        if (newWidth == rasterBuffer.width)
            return

        // Width changes recreate the buffer and fire sizeChanged on every viewport.
        assert(newWidth > 0) { "$newWidth <= 0" }

        reCreateBufferWithNewSize(newWidth, rasterBuffer.height)

        viewPorts.forEach { it.viewPortListener.sizeChanged() }
    }

    fun changePortPositions(portToNewPosition: Collection<Pair<JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo>>) {
        // The raster grows once, to the largest new bottom, before any port moves, so every new
        // position fits. An empty collection changes nothing.
        val requiredHeight = portToNewPosition.maxOfOrNull { it.second.bottom }
        if (requiredHeight != null) {
            growIfNeeded(requiredHeight)

            portToNewPosition.forEach { (port, newPosition) ->
                assert(viewPorts.contains(port)) { "$port doesn't exist" }
                (port as JcefOffscreenViewPortRw).run {
                    position.update(newPosition)
                    updateFromBuffer(rasterBuffer)
                    viewPortListener.contentChanged()
                    viewPortListener.sizeChanged()
                }
            }
        }
    }

    private fun growIfNeeded(requiredHeight: Int) {
        if (requiredHeight > rasterHeight) {
            changeRasterHeight(requiredHeight + bottomPadding)
        }
    }

    private fun changeRasterHeight(newHeight: Int) {
        if (newHeight == rasterBuffer.height)
            return

        assert(newHeight > 0) { "$newHeight <= 0" }

        // A shrink that would cut off a viewport throws AssertionError, whether or not assertions
        // are enabled.
        viewPorts.firstOrNull { it.bottom > newHeight }?.let {
            throw AssertionError("can't set $newHeight because of $it")
        }

        reCreateBufferWithNewSize(rasterBuffer.width, newHeight)
    }

    private fun reCreateBufferWithNewSize(newWidth: Int, newHeight: Int) {
        synchronized(bufferLock) {
            // The new buffer starts without the old pixels. wasResized makes CEF repaint at the
            // new size, and each viewport rebinds to the new buffer.
            rasterBuffer = JcefOffScreenBuffer(newWidth, newHeight)
            browser.cefBrowser.wasResized(newWidth, newHeight)
            viewPorts.forEach {
                it.updateFromBuffer(rasterBuffer)
            }
        }
    }
}
