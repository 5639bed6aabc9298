/*
 * Mutable viewport that delegates its position getters to a JcefOffscreenPortPositionRw and holds
 * the image cut from a buffer for its rows. The image is taken at construction and again only in
 * updateFromBuffer, so changing the position alone keeps the old image.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import java.awt.Image

class JcefOffscreenViewPortRw private constructor(
  val position: JcefOffscreenPortPositionRw,
  buffer: JcefOffScreenBuffer,
  val viewPortListener: JcefOffScreenViewPortListener
) : JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo by position {
  override var image: Image = getImageFromBuffer(buffer)
    private set

  fun updateFromBuffer(buffer: JcefOffScreenBuffer) {
    image = getImageFromBuffer(buffer)
  }

  private fun getImageFromBuffer(buffer: JcefOffScreenBuffer): Image =
    buffer.getSubImage(position.top, position.height)

  companion object {
    fun create(
      top: Int,
      height: Int,
      buffer: JcefOffScreenBuffer,
      viewPortListener: JcefOffScreenViewPortListener,
    ) = JcefOffscreenViewPortRw(JcefOffscreenPortPositionRw(top, height), buffer, viewPortListener)
  }
}
