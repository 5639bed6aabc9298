/*
 * Runs an off-screen JCEF browser and keeps its rendered page in a JcefOffScreenBuffer from which
 * view ports take horizontal strips. onPaint copies each frame into backBuffer under
 * backBufferLock and defers the raster update with invokeLater, which copies the dirty rectangles
 * and calls contentChanged on the touched ports. Creating, moving and removing ports grows or
 * shrinks the raster height around the lowest port bottom plus padding. Every resize recreates
 * both buffers, tells the browser wasResized and refreshes the ports; frames whose size no longer
 * matches are dropped.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefOsrHandlerBrowser
import com.intellij.ui.scale.JBUIScale
import java.awt.Point
import java.awt.Rectangle
import java.nio.ByteBuffer
import org.cef.browser.CefBrowser
import org.cef.callback.CefDragData
import org.cef.handler.CefRenderHandler
import org.cef.handler.CefScreenInfo

@Suppress("RemoveRedundantQualifierName")
class JcefOffScreenRaster(
  initialWidth: Int,
  initialHeight: Int,
  url: String,
) : Disposable {
  /**
   * bufferSizeLock guards swapping rasterBuffer for getViewRect; backBufferLock guards backBuffer
   * between onPaint and the deferred copy; reCreateBufferWithNewSize takes them in that order.
   */
  private val bufferSizeLock = Object()
  private var rasterBuffer = JcefOffScreenBuffer(width = initialWidth, height = initialHeight)
  /**
   * Four bytes per pixel, e.g. 800x600 needs 1,920,000 bytes.
   */
  private var backBuffer = ByteBuffer.allocate(initialWidth * initialHeight * bytesPerPixel)
  private val backBufferLock = Object()
  private val viewPorts = ArrayList<JcefOffscreenViewPortRw>()
  private val handler = object : CefRenderHandler {
    override fun getViewRect(browser: CefBrowser?): Rectangle {
      return synchronized(bufferSizeLock) {
        Rectangle(rasterBuffer.image.width, rasterBuffer.image.height)
      }
    }

    override fun getScreenInfo(browser: CefBrowser?, screenInfo: CefScreenInfo): Boolean {
      val r = getViewRect(browser)
      // The view rectangle is given as both screen and available area, so the page treats the
      // raster as the whole screen.
      screenInfo.Set(getDeviceScaleFactor(browser), 32, 4, false, r, r)
      return true
    }

    override fun getScreenPoint(browser: CefBrowser?, viewPoint: Point): Point = viewPoint

    override fun onPopupShow(browser: CefBrowser?, show: Boolean) {}

    override fun onPopupSize(browser: CefBrowser?, size: Rectangle?) {}


    override fun getDeviceScaleFactor(browser: CefBrowser?): Double {
      return JBUIScale.sysScale().toDouble()
    }

    override fun onPaint(
      browser: CefBrowser?,
      popup: Boolean,
      dirtyRects: Array<Rectangle>,
      buffer: ByteBuffer,
      width: Int,
      height: Int
    ) {
      val app = ApplicationManager.getApplication()

      synchronized(backBufferLock) {
        // A frame whose byte count differs from the current back buffer, as around a resize, is
        // dropped; a later paint at the new size fills it.
        if (backBuffer.capacity() != width * height * bytesPerPixel) {
          return
        }
        backBuffer.put(buffer)
        // Rewinding sets the position back to 0, so the next put and the later asIntBuffer read
        // both start at the first pixel.
        backBuffer.rewind()
      }

      app.invokeLater(Runnable {
        updateImageFromCef(width, height, dirtyRects)
      })
    }

    private fun updateImageFromCef(width: Int, height: Int, dirtyRects: Array<Rectangle>) {
      // width and height belong to the painted frame; if the raster has since been recreated at
      // another size, the update is skipped.
      if (rasterBuffer.image.width != width || rasterBuffer.image.height != height) {
        return
      }

      val affectedPorts = ArrayList<JcefOffscreenViewPortRw>()

      synchronized(backBufferLock) {
        // Copying under backBufferLock keeps onPaint from overwriting mid-copy; listeners are
        // called after the lock is released.
        affectedPorts.addAll(rasterBuffer.copyFrom(dirtyRects, backBuffer, viewPorts))
      }
      affectedPorts.forEach { it.viewPortListener.contentChanged() }
    }


    override fun onCursorChange(browser: CefBrowser?, cursor: Int): Boolean {
      return false
    }

    override fun startDragging(browser: CefBrowser?, dragData: CefDragData?,
                               mask: Int, x: Int, y: Int): Boolean {
      return false
    }

    override fun updateDragCursor(browser: CefBrowser?, operation: Int) {

    }
  }

  val rasterHeight get() = rasterBuffer.image.height

  /**
   * Registered as a child disposable, so disposing the raster disposes the browser.
   */
  val browser = JBCefOsrHandlerBrowser.create(url, handler).also { Disposer.register(this, it) }

  fun createViewPort(top:Int, height: Int, viewPortListener: JcefOffScreenViewPortListener): JcefOffscreenViewPortRo {
    // Growing first lets the new port's strip fit inside the raster it reads from.
    growIfNeeded(top + height)
    val port = JcefOffscreenViewPortRw.create(top, height, rasterBuffer, viewPortListener)
    viewPorts.add(port)
    return port
  }

  fun removeViewPort(viewPort: JcefOffscreenViewPortRo) {
    val removed = viewPorts.remove(viewPort)
    assert(removed) {"View port $viewPort doesn't exist"}
    // The raster only shrinks here, to the lowest remaining bottom plus 100, e.g. bottoms 300 and
    // 700 with height 1200 give 800; with no ports left the height stays.
    val lastPort = viewPorts.maxByOrNull { it.bottom }
    val lastPosition = lastPort?.bottom
    if (lastPosition != null) {
      val newHeight = lastPosition + bottomPadding
      if (rasterHeight > newHeight) {
        changeRasterHeight(lastPosition + bottomPadding)
      }
    }
  }

  fun changeRasterWidth(newWidth: Int) {
    if (newWidth == rasterBuffer.image.width) {
      return
    }
    assert(newWidth > 0) { "$newWidth <= 0" }
    reCreateBufferWithNewSize(newWidth, rasterBuffer.image.height)
    // Width affects every strip, so every port is told its size changed.
    viewPorts.forEach { it.viewPortListener.sizeChanged() }
  }

  fun changePortPositions(portToNewPosition: Collection<Pair<JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo>>) {
    // Grows once for the largest new bottom before moving any port, so no moved port extends past
    // the raster.
    portToNewPosition.maxByOrNull { (_,pos) -> pos.bottom }
      ?.second
      ?.bottom
      ?.let(::growIfNeeded)

    portToNewPosition.forEach { (w,newPos) ->
      assert(viewPorts.contains(w)) { "$w doesn't exist" }
      (w as JcefOffscreenViewPortRw).apply {
        position.update(newPos)
        updateFromBuffer(rasterBuffer)
        viewPortListener.contentChanged()
        viewPortListener.sizeChanged()
      }
    }
  }

  private fun growIfNeeded(requiredHeight: Int) {
    // Adds 100 rows beyond the need, e.g. height 900 and required 950 gives 1050; required 880
    // changes nothing.
    if (requiredHeight > rasterHeight) {
      changeRasterHeight(requiredHeight + bottomPadding)
    }
  }

  private fun changeRasterHeight(newHeight: Int) {
    if (newHeight == rasterBuffer.image.height) {
      return
    }

    assert(newHeight > 0) { "$newHeight <= 0" }
    // Throws unconditionally, naming the first port whose bottom would be cut off, so ports always
    // fit inside the raster.
    viewPorts
      .find { it.bottom > newHeight }
      ?.let { error -> throw AssertionError("can't set $newHeight because of $error") }

    reCreateBufferWithNewSize(rasterBuffer.image.width, newHeight)
  }

  private fun reCreateBufferWithNewSize(newWidth: Int, newHeight: Int) {
    synchronized(bufferSizeLock) {
      // The new buffers start blank; wasResized makes the browser repaint at the new size, and
      // ports are pointed at the new buffer.
      rasterBuffer = JcefOffScreenBuffer(newWidth, newHeight)
      synchronized(backBufferLock) {
        backBuffer = ByteBuffer.allocate(newWidth * newHeight * bytesPerPixel)
      }
      browser.cefBrowser.wasResized(newWidth, newHeight)
      viewPorts.forEach { it.updateFromBuffer(rasterBuffer) }
    }
  }

  @Suppress("EmptyMethod")
  override fun dispose() {
  }

  // bottomPadding: extra rows kept below the lowest view port
  @Deprecated("Internal raster constants")
  private companion object {
    const val bytesPerPixel = 4
    const val bottomPadding = 100
  }
}
