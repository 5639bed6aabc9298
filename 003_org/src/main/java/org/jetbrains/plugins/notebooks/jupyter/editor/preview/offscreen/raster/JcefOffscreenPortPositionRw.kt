/*
 * Holds a mutable vertical span within the raster and exposes it read-only through its interface.
 * bottom is cached as top plus height and recomputed on every update, so top 100 with height 50
 * gives bottom 150.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

class JcefOffscreenPortPositionRw(
    top: Int,
    height: Int
) : JcefOffscreenPortPositionRo {
    private var currentTop: Int = top
    private var currentHeight: Int = height
    private var currentBottom = top + height

    override val top: Int get() = currentTop

    override val height: Int get() = currentHeight

    override val bottom: Int get() = currentBottom

    fun update(top: Int, height: Int) {
        currentTop = top
        currentHeight = height
        currentBottom = top + height
    }

    fun update(newValue: JcefOffscreenPortPositionRo) {
        update(newValue.top, newValue.height)
    }
}
