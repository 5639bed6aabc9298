package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

/**
 * Vertical position of a port within the raster, given by its top, height and bottom.
 */
interface JcefOffscreenPortPositionRo {
    val top: Int
    val height: Int
    /**
     * Exclusive end, top + height: top 100 and height 50 give bottom 150.
     */
    val bottom: Int

    companion object {
        fun create(top: Int, height: Int): JcefOffscreenPortPositionRo =
            JcefOffscreenPortPositionRw(top, height)
    }
}
