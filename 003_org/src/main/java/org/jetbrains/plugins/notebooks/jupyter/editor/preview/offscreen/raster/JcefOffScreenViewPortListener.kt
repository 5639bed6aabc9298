/*
 * Receives viewport notifications. wrap turns content changes into a repaint and size changes into
 * a revalidate of the given component, so its layout re-reads the preferred size.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import java.awt.Component

interface JcefOffScreenViewPortListener {
    fun contentChanged()
    fun sizeChanged()

    companion object {
        fun wrap(component: Component) = object : JcefOffScreenViewPortListener {
            override fun contentChanged() {
                component.repaint()
            }

            override fun sizeChanged() {
                component.revalidate()
            }
        }
    }
}
