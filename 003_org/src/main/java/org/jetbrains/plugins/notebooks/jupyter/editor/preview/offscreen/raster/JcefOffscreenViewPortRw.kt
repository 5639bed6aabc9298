/*
 * Keeps an image slice of an off-screen buffer for one vertical span and paints it. The span lives
 * in a mutable position object, and this class delegates its read-only fields to it.
 * updateFromBuffer copies the slice, the inverse scale and the width from a buffer, so drawing
 * reflects buffer or position changes only after it is called again.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import java.awt.Graphics2D
import java.awt.Image

class JcefOffscreenViewPortRw private constructor(
    val position: JcefOffscreenPortPositionRw,
    buffer: JcefOffScreenBuffer,
    val viewPortListener: JcefOffScreenViewPortListener
) : JcefOffscreenViewPortRo, JcefOffscreenPortPositionRo by position {
    private var currentWidth: Int = 0
    private lateinit var image: Image //generally shorter than the buffer: from [top; top + height)
    private var scale: Double = 0.0

    override val width: Int get() = currentWidth

    init {
        updateFromBuffer(buffer)
    }

    fun updateFromBuffer(buffer: JcefOffScreenBuffer) {
        image = getImageFromBuffer(buffer)
        // Drawing multiplies by the inverse of the buffer scale. A buffer scale of 2.0 gives 0.5,
        // so a 200-pixel slice paints 100 pixels high.
        scale = 1.0 / buffer.scale
        currentWidth = buffer.width
    }

    override fun draw(graphics: Graphics2D, x: Int, y: Int) {
        // Scaling a copy leaves the caller's Graphics transform untouched, and the finally block
        // disposes the copy even if drawing throws.
        val cloned = graphics.create() as Graphics2D
        try {
            cloned.scale(scale, scale)
            cloned.drawImage(image, x, y, null)
        } finally {
            cloned.dispose()
        }
    }

    private fun getImageFromBuffer(buffer: JcefOffScreenBuffer): Image =
        buffer.getSubImage(position.top, position.height)

    companion object {
        fun create(
            top: Int,
            height: Int,
            buffer: JcefOffScreenBuffer,
            viewPortListener: JcefOffScreenViewPortListener
        ): JcefOffscreenViewPortRw {
            val position = JcefOffscreenPortPositionRw(top, height)
            return JcefOffscreenViewPortRw(position, buffer, viewPortListener)
        }
    }
}
