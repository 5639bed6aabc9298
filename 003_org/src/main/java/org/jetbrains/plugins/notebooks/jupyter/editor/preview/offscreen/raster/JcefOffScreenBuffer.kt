package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import com.intellij.ui.scale.JBUIScale
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.awt.Image
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Allows to write pixels [saveToBackBuffer] from JCEF, flip buffer. It will be automatically resized by scale factor,
 * so you should not take that into account, when writing pixels
 */
@Suppress("NAME_SHADOWING")
internal class JcefOffScreenBuffer(
  /**
   * Width, without scale factor
   */
  val width: Int,
  /**
   * Height, without scale factor
   */
  val height: Int
) {
  /**
   * See: [JBUIScale.sysScale()]
   */
  val scale = JBUIScale.sysScale().toDouble()

  private val scaledWidth = scaleUp(width)
  private val scaledHeight = scaleUp(height)

  /**
   * Front buffer is used to pick up sub-images to draw (by IDEA using [getSubImage])
   */
  private val frontBuffer = BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB)
  private val bufferLock = Any()
  /**
   * Back buffer is used to store pixels that comes from JCEF and then flush to [frontBuffer].
   * @see flipBuffer
   */
  private val backBuffer = ByteBuffer.allocate(frontBuffer.width * frontBuffer.height * bytesPerPixel)
  @Volatile
  private var popupInfo: PopupInfo? = null

  /**
   * Save pixels to buffer, to then [flipBuffer] to IDEA
   */
  fun saveToBackBuffer(buffer: ByteBuffer, width: Int, height: Int) {
    synchronized(bufferLock) {
      // Frames of any other size are dropped; the caller sends a frame of the new size.
      if (scaledWidth != width || scaledHeight != height) {
        //buffer size has already changed, new buffer would come
        return
      }
      backBuffer.put(buffer)
      // Resets position so the next frame is written from the start again.
      backBuffer.rewind()
    }
  }

  fun isBufferSizeCorrect(width: Int, height: Int) = width == scaledWidth && height == scaledHeight

  /**
   * Copies dirty rects from [backBuffer] to [frontBuffer] and returns the ports they touch
   */
  @RequiresEdt
  fun <T : JcefOffscreenPortPositionRo> flipBuffer(dirtyRects: Array<Rectangle>, ports: List<T>): List<T> =
    synchronized(bufferLock) {
      // Each 4-byte pixel is read little-endian into one int of the TYPE_INT_ARGB raster; the view
      // has its own position, so backBuffer's is untouched.
      val source = backBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
      val dest = frontBuffer.raster.dataBuffer as DataBufferInt
      assert(source.capacity() == dest.data.size) { "Back and from have different sizes" }
      val notParsedPorts = ArrayList(ports)
      val allConcernedPorts = ArrayList<T>(ports.size)

      for (rect in dirtyRects) {
        val scaledDirtyTopMin = rect.y
        val scaledDirtyTopMax = rect.y + rect.height
        val scaledX = rect.x + rect.width
        // Dirty rects are in scaled pixels, ports in unscaled ones. With scale 2, rows 10 until 16
        // map to ports in 5..8.
        val dirtyTopMin = (scaledDirtyTopMin / scale).roundToInt()
        val dirtyTopMax = (scaledDirtyTopMax / scale).roundToInt()
        val iter = notParsedPorts.iterator()
        while (iter.hasNext()) {
          val port: T = iter.next()
          // Matches a port whose top or bottom lies in the range, or one that spans it. Matched
          // ports are removed, so each is returned at most once.
          if (
            dirtyTopMin <= port.top && port.top <= dirtyTopMax
            || dirtyTopMin <= port.bottom && port.bottom <= dirtyTopMax
            || port.top <= dirtyTopMin && dirtyTopMax <= port.bottom
          ) {
            allConcernedPorts.add(port)
            iter.remove()
          }
        }

        for (y in scaledDirtyTopMin until scaledDirtyTopMax) {
          // Both buffers are row-major with frontBuffer.width ints per row, so one index addresses
          // the same pixel in each.
          val startIndex = y * frontBuffer.width
          val endIndex = startIndex + scaledX
          val currentStartIndex = startIndex + rect.x
          val lengthToCopy = endIndex - currentStartIndex
          source.position(currentStartIndex).get(dest.data, currentStartIndex, lengthToCopy)
        }
      }
      allConcernedPorts
    }
  fun getSubImage(top: Int, height: Int): Image = synchronized(bufferLock) {
    // The sub-image shares frontBuffer's pixels, so later flips show through it.
    frontBuffer.getSubimage(0, scaleUp(top), frontBuffer.width, scaleUp(height))
  }

  /**
   * Rounds up, so a width of 101 at scale 1.5 gives 152 and covers every partial pixel.
   */
  private fun scaleUp(num: Int) = ceil(num * scale).toInt()

  /**
   * copies data from [backBuffer] to [externalBuffer] or vice versa, depending on fromExternalTopBack
   */
  private fun backBufferToExternalCopy(externalBuffer: ByteBuffer, rect: Rectangle, fromExternalTopBack: Boolean) {
    synchronized(bufferLock) {
      val backBuf = backBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
      val extBuf = externalBuffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
      val dirtyTopMin = rect.location.y
      val dirtyTopMax = rect.location.y + rect.height
      val scaledX = rect.location.x + rect.width
      val startRectX = rect.location.x

      assert(scaledX <= frontBuffer.width)
      assert(dirtyTopMax <= frontBuffer.height)

      for (y in 0 until rect.height) {
        // Rect coordinates are already scaled; extBuf holds the rect's rows packed with no gaps.
        val backBufLineStart = (y + dirtyTopMin) * frontBuffer.width + startRectX
        val extBufLineStart = y * rect.width
        if (fromExternalTopBack) { // external => back buffer
          copyIntBuffer(backBuf, backBufLineStart, extBuf, extBufLineStart, rect.width)
        }
        else { // back buffer => external
          copyIntBuffer(extBuf, extBufLineStart, backBuf, backBufLineStart, rect.width)
        }
      }
    }
  }

  /**
   * Destroys the popup by putting the data saved in [popupInfo] back to [backBuffer]
   * @return [Rectangle] of popup
   */
  fun destroyPopUp(): Rectangle = popupInfo!!.let {
    backBufferToExternalCopy(it.backupBuffer, it.rect, true)
    it.rect
  }

  /**
   * Create [popupInfo] and write current [backBuffer] data in it at rect position (later utilized in [destroyPopUp])
   */
  fun createPopUp(rect: Rectangle) {
    assert(popupInfo == null) { "popup was already created" }
    // Converts the caller's rectangle in place to scaled pixels.
    rect.width = scaleUp(rect.width)
    rect.height = scaleUp(rect.height)
    rect.x = scaleUp(rect.x)
    rect.y = scaleUp(rect.y)
    popupInfo = PopupInfo(rect).also { backBufferToExternalCopy(it.backupBuffer, rect, false) }
  }

  /**
   * Puts popup pixels from [buffer] to [backBuffer] at the position of [popupInfo]
   *
   * @see [createPopUp]
   * @return [Rectangle] of popup
   * can be called after [createPopUp] only
   */
  fun drawPopUpOnBackBuffer(buffer: ByteBuffer): Rectangle =
    popupInfo!!.let { backBufferToExternalCopy(buffer, it.rect, true).let { _ -> it.rect } }

  private class PopupInfo(
    val rect: Rectangle
  ) {
    /**
     * One int per scaled pixel of the popup area.
     */
    val backupBuffer = ByteBuffer.allocate(rect.width * rect.height * bytesPerPixel)
  }

  private companion object {
    private const val bytesPerPixel = 4

    private fun copyIntBuffer(dst: IntBuffer, destOff: Int, src: IntBuffer, srcOff: Int, len: Int) {
      // Limit must be set before position: rows are copied top-down, so the previous limit can lie
      // below srcOff and setting position first would throw.
      dst.position(destOff).put(src.limit(srcOff + len).position(srcOff))
    }
  }
}
