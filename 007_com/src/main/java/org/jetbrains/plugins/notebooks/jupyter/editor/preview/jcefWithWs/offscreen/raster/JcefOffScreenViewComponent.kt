/*
 * Shows one horizontal slice of a shared off-screen browser raster as a Swing component and sends
 * user input on that slice back to the browser. create builds the component, asks the raster for a
 * viewport covering rows top to top plus height, and wraps the component as that viewport's
 * listener so updates repaint or revalidate it. Key, mouse, motion and optional wheel events take
 * focus and go to the raster's browser, with mouse y shifted by the viewport's top. Disposing
 * hands the viewport back to the raster.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs.offscreen.raster

import com.intellij.openapi.Disposable
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import javax.swing.JComponent

class JcefOffScreenViewComponent private constructor(
  private val raster: JcefOffScreenRaster
) : JComponent(), Disposable {

  /**
   * Assigned in create right after construction, and the constructor is private, so paint, sizing,
   * dispose and the mouse translation can rely on it being set.
   */
  lateinit var viewPort: JcefOffscreenViewPortRo
    private set

  override fun dispose() {
    raster.removeViewPort(viewPort)
  }

  /**
   * Sizes the component to the viewport's current image, so revalidate after sizeChanged picks up
   * a new slice height.
   */
  override fun getPreferredSize(): Dimension = with(viewPort.image) {
    Dimension(getWidth(null), getHeight(null))
  }

  override fun paintComponent(g: Graphics) = with(viewPort.image) {
    g.drawImage(this, 0, 0, null)
    super.paintComponents(g)
  }

  companion object {
    fun create(
      raster: JcefOffScreenRaster,
      top: Int = 0,
      height: Int = raster.rasterHeight,
      consumeWheelEvent: Boolean = false,
    ): JcefOffScreenViewComponent {
      val component = JcefOffScreenViewComponent(raster)

      // The wrapped listener repaints this component on contentChanged and revalidates it on
      // sizeChanged.
      component.viewPort = raster.createViewPort(top, height, JcefOffScreenViewPortListener.wrap(component))

      val forwardKeyEvent: (KeyEvent) -> Unit = {
        component.requestFocus()
        raster.browser.cefBrowser.sendKeyEvent(it)
      }

      // Example: with the viewport at top 300, a press at component y 20 reaches the browser as y
      // 320; x, button and modifiers pass through unchanged.
      val forwardMouseEvent: (MouseEvent) -> Unit = {
        component.requestFocus()
        // Translate the y coordinate from the component into the shared raster
        val e = MouseEvent(
          it.source as Component,
          it.id,
          it.`when`,
          it.modifiersEx,
          it.x,
          it.y + component.viewPort.top,
          it.clickCount,
          it.isPopupTrigger,
          it.button
        )
        raster.browser.cefBrowser.sendMouseEvent(e)
      }

      component.addKeyListener(object : KeyListener {
        override fun keyTyped(e: KeyEvent) {
          forwardKeyEvent(e)
        }

        override fun keyPressed(e: KeyEvent) {
          forwardKeyEvent(e)
        }

        override fun keyReleased(e: KeyEvent) {
          forwardKeyEvent(e)
        }
      })
      component.addMouseMotionListener(object : MouseMotionListener {
        override fun mouseDragged(e: MouseEvent) {
          forwardMouseEvent(e)
        }

        override fun mouseMoved(e: MouseEvent) {
          forwardMouseEvent(e)
        }
      })
      // When consumeWheelEvent is true no wheel listener is added, so wheel events are not
      // forwarded to the browser.
      if (!consumeWheelEvent) {
        component.addMouseWheelListener {
          component.requestFocus()
          raster.browser.cefBrowser.sendMouseWheelEvent(it)
        }
      }
      component.addMouseListener(object : MouseListener {
        override fun mouseClicked(e: MouseEvent) {
          forwardMouseEvent(e)
        }

        override fun mousePressed(e: MouseEvent) {
          forwardMouseEvent(e)
        }

        override fun mouseReleased(e: MouseEvent) {
          forwardMouseEvent(e)
        }

        override fun mouseEntered(e: MouseEvent) {
          forwardMouseEvent(e)
        }

        override fun mouseExited(e: MouseEvent) {
          forwardMouseEvent(e)
        }
      })
      return component
    }
  }
}
