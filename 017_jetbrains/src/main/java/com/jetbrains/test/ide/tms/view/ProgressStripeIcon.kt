package com.jetbrains.test.ide.tms.view

import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import javax.swing.Icon
import javax.swing.JComponent

/**
 * One frame of an animated stripe as wide as the reference component: chunks painted side by side, all moved right by
 * the frame's shift (less than a chunk's width), so that the frames in turn make the stripe run.
 */
abstract class ProgressStripeIcon(private val referenceComponent: JComponent, private val shift: Int) : Icon {
  /** Paints one chunk whose left edge, before the shift, is at x. */
  abstract fun paint(g2: Graphics2D, x: Int, y: Int, shift: Int)

  abstract fun getChunkWidth(): Int

  override fun getIconWidth(): Int = referenceComponent.width

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    val width = iconWidth
    if (width <= 0) return
    val g2 = g.create() as Graphics2D
    try {
      g2.clipRect(x, y, width, iconHeight)
      // starting a chunk to the left, so that the shifted chunks leave no gap at the left edge
      var chunkX = x - getChunkWidth()
      while (chunkX < x + width) {
        paint(g2, chunkX, y, shift)
        chunkX += getChunkWidth()
      }
    }
    finally {
      g2.dispose()
    }
  }

  companion object {
    /** The pixels a frame moves the stripe on from the one before it. */
    const val TRANSLATE: Int = 1
  }
}

