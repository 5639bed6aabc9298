/*
 * Builds the Swing component for one cell's output area, backed by a region of the shared raster.
 * With bounds at construction the component is a raster view at once; without them it is an empty
 * panel that createPort fills later, and only once. Resizes of the component report its width to
 * the caller's callback. Views made here are disposed with the output, whose own dispose removes
 * the resize listener.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.FlowLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.Bounds
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffScreenRaster
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffScreenViewComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster.JcefOffscreenViewPortRo

class NotebookOffscreenCellOutput<T>(val id: T, onWidthChanged: (Int) -> Unit, private val raster: JcefOffScreenRaster, cellBounds: Bounds<T>?) : Disposable {
  var component: JComponent
    private set

  var viewPort: JcefOffscreenViewPortRo?
    private set

  /**
   * Set only when built without bounds; createPort adds the raster view to it.
   */
  private val panel: JPanel?
  private val componentListener: ComponentAdapter

  init {
    if (cellBounds != null) {
      val c = JcefOffScreenViewComponent.create(raster, cellBounds.top, cellBounds.height)
      Disposer.register(this, c)

      component = c
      viewPort = c.viewPort
      panel = null
    }
    else {
      // Zero gaps so the view added later sits centered with no padding.
      val p = JPanel(FlowLayout(FlowLayout.CENTER, 0, 0))
      component = p
      viewPort = null
      panel = p
    }

    componentListener = object : ComponentAdapter() {
      override fun componentResized(e: ComponentEvent) {
        onWidthChanged(component.width)
      }
    }
    component.addComponentListener(componentListener)
  }

  fun createPort(top: Int, height: Int) {
    // Valid only for an output built without bounds, and only once.
    assert(viewPort == null) { "Port already created" }
    assert(panel != null) { "Panel can't be null if port is not set" }

    val c = JcefOffScreenViewComponent.create(raster, top, height)
    Disposer.register(this, c)

    viewPort = c.viewPort

    panel!!.add(c)
    // Revalidation makes the layout pick up the newly added view.
    panel.revalidate()
  }

  override fun dispose() {
    component.removeComponentListener(componentListener)
  }
}
