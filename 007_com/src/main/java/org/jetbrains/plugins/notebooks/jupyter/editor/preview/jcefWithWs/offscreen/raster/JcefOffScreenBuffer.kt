/*
 * Keeps an ARGB image that mirrors the browser's off-screen pixel buffer and copies only the dirty
 * rectangles into it. copyFrom reads the byte buffer as ints and writes each dirty row straight
 * into the image's backing int array, using the same offset on both sides because both share the
 * image width as row stride. It also returns the ports whose rows overlap a dirty rectangle.
 * getSubImage hands out full-width horizontal strips.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import java.awt.Image
import java.awt.Rectangle
import java.awt.image.BufferedImage
import java.awt.image.DataBufferInt
import java.awt.image.RenderedImage
import java.nio.ByteBuffer
import java.nio.ByteOrder

class JcefOffScreenBuffer(width: Int, height: Int) {
  private val imageBuffer = BufferedImage(
    width,
    height,
    BufferedImage.TYPE_INT_ARGB)
  val image: RenderedImage get() = imageBuffer

  // Copies the dirty rectangles from the CEF buffer and returns the ports they touch.
  fun <T : JcefOffscreenPortPositionRo> copyFrom(
    dirtyRects: Array<Rectangle>,
    buffer: ByteBuffer,
    ports: List<T>,
  ): List<T> {
    // Little-endian reading turns each pixel's four bytes into one int for the image's int array.
    val source = buffer.order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
    val dest = (imageBuffer.raster.dataBuffer as DataBufferInt)
    val restPorts = ArrayList<T>(ports)
    val affectedPorts = ArrayList<T>(ports.size)

    for (rect in dirtyRects) {
      val rectBottom = rect.y + rect.height
      val rectRight = rect.x + rect.width
      // A port counts as touched when its top or bottom lies in rect.y..rectBottom inclusive, or
      // it spans the whole rectangle; removing it from restPorts reports it once even if several
      // rectangles hit it, e.g. rect y=10, height=20 gives 10..30 and a port 25..60 matches by its
      // top.
      restPorts.iterator().run {
        while (hasNext()) {
          val port = next()
          if ((port.top in rect.y..rectBottom)
            || (port.bottom in rect.y .. rectBottom)
            || (port.top <= rect.y && port.bottom >= rectBottom)) {
            affectedPorts.add(port)
            remove()
          }
        }
      }

      var start = 0
      var end = 0
      var pos = 0
      // Each row copies rect.width ints from offset y*width+rect.x, e.g. width 800, rect x=100,
      // y=5, width 50 gives start 4100, end 4150, length 50.
      for (y in rect.y until rectBottom) {
        start = y * imageBuffer.width
        end = start + rectRight
        start += rect.x
        pos = start
        val length = end - pos

        source.position(pos)
        source.get(dest.data, pos, length)
      }

    }
    return affectedPorts
  }

  fun getSubImage(top: Int, height: Int): Image = imageBuffer.getSubimage(0, top, imageBuffer.width, height)
}
