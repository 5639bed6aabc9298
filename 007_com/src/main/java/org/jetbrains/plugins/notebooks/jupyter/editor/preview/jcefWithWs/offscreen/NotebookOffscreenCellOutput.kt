/*
 * Wraps one cell output's view of the shared raster in a Swing component. When bounds are known at
 * creation it shows a view component at once. Otherwise it shows an empty panel until createPort
 * adds one. Any resize reports the component's width back to the manager.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.awt.FlowLayout
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.CellBounds
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffScreenRaster
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffScreenViewComponent
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster.JcefOffscreenViewPortRo

class NotebookOffscreenCellOutput(
  val ordinal: Int,
  onWidthChanged: (Int) -> Unit,
  private val raster: JcefOffScreenRaster,
  cellBounds: CellBounds?,
  private val consumeWheelEvent: Boolean = false
) : Disposable {

  val component: JComponent
  /**
   * Stays null until bounds arrive, then is set once.
   */
  var viewPort: JcefOffscreenViewPortRo? = null
    private set
  private val panel: JPanel?

  private val componentListener = object : ComponentAdapter() {
    override fun componentResized(e: ComponentEvent) {
      onWidthChanged(component.width)
    }
  }

  /**
   * Precondition: called only while no port exists, meaning the output started without bounds and
   * owns the placeholder panel.
   */
  fun createPort(top: Int, height: Int) {
    assert(viewPort == null){ "Port already created" }
    assert(panel != null){ "Panel can't be null if port is not set" }
    val component = JcefOffScreenViewComponent.create(raster, top, height, consumeWheelEvent)
    Disposer.register(this, component)
    viewPort = component.viewPort
    panel!!.add(component)
    panel.revalidate()
  }

  /**
   * View components are released by Disposer as children of this output.
   */
  override fun dispose() {
    component.removeComponentListener(componentListener)
  }

  init {
    if (cellBounds != null) {
      val viewComponent = JcefOffScreenViewComponent.create(raster, cellBounds.top, cellBounds.height, consumeWheelEvent)
      Disposer.register(this, viewComponent)
      component = viewComponent
      viewPort = viewComponent.viewPort
      panel = null
    } else {
      // Zero gaps so the later view component is centered without padding.
      panel = JPanel(FlowLayout(FlowLayout.CENTER, 0, 0))
      component = panel
    }
    component.addComponentListener(componentListener)
  }

}
