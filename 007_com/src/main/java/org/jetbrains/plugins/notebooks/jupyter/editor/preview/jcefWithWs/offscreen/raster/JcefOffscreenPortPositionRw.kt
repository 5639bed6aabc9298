/*
 * Mutable position behind the read-only view; bottom is stored as top plus height, so changes go
 * through update to keep all three consistent, e.g. top 100, height 50 gives bottom 150.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

class JcefOffscreenPortPositionRw(top: Int, height: Int) : JcefOffscreenPortPositionRo {
  override var top: Int = top
    private set
  override var height: Int = height
    private set
  override var bottom: Int = top + height
    private set

  fun update(top: Int, height: Int) {
    this.top = top
    this.height = height
    this.bottom = top + height
  }

  fun update(newValue: JcefOffscreenPortPositionRo) = update(newValue.top, newValue.height)
}
