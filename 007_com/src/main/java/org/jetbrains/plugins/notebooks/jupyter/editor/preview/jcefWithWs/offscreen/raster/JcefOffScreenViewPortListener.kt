/*
 * Callbacks a viewport uses to report changed pixels or dimensions; wrap maps them to repaint and
 * revalidate on one component.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import java.awt.Component

interface JcefOffScreenViewPortListener {
  fun contentChanged()
  fun sizeChanged()

  companion object {
    fun wrap(component: Component): JcefOffScreenViewPortListener =
      object : JcefOffScreenViewPortListener {
        override fun contentChanged() {
          component.repaint()
        }

        override fun sizeChanged() {
          component.revalidate()
        }
      }
  }
}
