/*
 * A viewport's row position together with the image currently shown for it.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import java.awt.Image

interface JcefOffscreenViewPortRo : JcefOffscreenPortPositionRo {
  val image: Image
}
