/*
 * Read-only top, height and bottom of a band of raster rows; create returns the mutable
 * implementation.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

interface JcefOffscreenPortPositionRo {
  val top: Int
  val height: Int
  val bottom: Int

  companion object {
    fun create(top: Int, height: Int): JcefOffscreenPortPositionRo = JcefOffscreenPortPositionRw(top, height)
  }
}
