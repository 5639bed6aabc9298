/*
 * Displays a vertical slice of an off-screen JCEF raster as a Swing component and passes its user
 * input to the raster's browser. The companion's create builds the component and registers a
 * viewport with the raster, whose listener repaints or revalidates the component; it then installs
 * key, mouse, motion and wheel listeners. Mouse coordinates are shifted by the viewport top so
 * they land in raster space, and wheel events are also passed to any enclosing scroll pane.
 * dispose removes the viewport from the raster.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.offscreen.raster

import com.intellij.openapi.Disposable
import com.intellij.ui.ComponentUtil
import com.intellij.util.ui.MouseEventAdapter
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import java.awt.event.MouseMotionListener
import java.awt.event.MouseWheelEvent
import javax.swing.JComponent
import javax.swing.JScrollPane

/**
 * Shows a part of an off-screen JCEF raster and forwards the input events to the browser.
 * The preferred size of the component is the size of its view port.
 */
class JcefOffScreenViewComponent private constructor(private val raster: JcefOffScreenRaster) : JComponent(), Disposable {

    /**
     * Assigned only in create, right after construction. Because the constructor is private, every
     * instance handed out already has it set, which dispose, painting and event forwarding rely
     * on.
     */
    lateinit var viewPort: JcefOffscreenViewPortRo
        private set

    override fun dispose() {
        raster.removeViewPort(viewPort)
    }

    /**
     * Follows the viewport size. The listener's sizeChanged calls revalidate, so layout asks for
     * this again when the viewport resizes.
     */
    override fun getPreferredSize(): Dimension =
        Dimension(viewPort.width, viewPort.height)

    override fun paintComponent(g: Graphics) {
        viewPort.draw(g as Graphics2D)
        super.paintComponents(g)
    }

    companion object {
        /**
         * By default the view covers the whole raster from its top; a smaller top and height show
         * only that band.
         */
        fun create(raster: JcefOffScreenRaster, top: Int = 0, height: Int = raster.rasterHeight): JcefOffScreenViewComponent {
            val component = JcefOffScreenViewComponent(raster)
            val viewPortListener = JcefOffScreenViewPortListener.wrap(component)
            component.viewPort = raster.createViewPort(top, height, viewPortListener)

            component.addKeyListener(object : KeyListener {
                override fun keyTyped(e: KeyEvent) {
                    forwardKeyEvent(component, raster, e)
                }

                override fun keyPressed(e: KeyEvent) {
                    forwardKeyEvent(component, raster, e)
                }

                override fun keyReleased(e: KeyEvent) {
                    forwardKeyEvent(component, raster, e)
                }
            })
            component.addMouseMotionListener(object : MouseMotionListener {
                override fun mouseDragged(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e)
                }

                override fun mouseMoved(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e)
                }
            })
            component.addMouseWheelListener {
                // Forwarding to the browser depends on a registry flag, but the event is
                // redispatched to the parent either way, so an enclosing scroll pane still
                // scrolls.
                if (mouseWheelEventsForwardingEnabled) {
                    forwardMouseWheelEvent(component, raster, it)
                }

                redispatchOnParent(it)
            }
            // Only clicks, presses and releases take focus; enter and exit events are forwarded
            // without it.
            component.addMouseListener(object : MouseListener {
                override fun mouseClicked(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e, requestFocus = true)
                }

                override fun mousePressed(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e, requestFocus = true)
                }

                override fun mouseReleased(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e, requestFocus = true)
                }

                override fun mouseEntered(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e)
                }

                override fun mouseExited(e: MouseEvent) {
                    forwardMouseEvent(component, raster, e)
                }
            })

            return component
        }

        private fun forwardKeyEvent(component: JcefOffScreenViewComponent, raster: JcefOffScreenRaster, e: KeyEvent) {
            // Every forwarded key event first requests focus for the component.
            component.requestFocus()
            raster.browser.cefBrowser.sendKeyEvent(e)
        }

        private fun forwardMouseEvent(component: JcefOffScreenViewComponent, raster: JcefOffScreenRaster, e: MouseEvent, requestFocus: Boolean = false) {
            // right-button events are not forwarded to the browser
            if (e.button == MouseEvent.BUTTON3) return

            if (requestFocus) component.requestFocus()
            // The event is copied with y moved by the viewport top, which turns component
            // coordinates into raster coordinates. A press at y 10 in a view whose top is 300
            // reaches the browser at y 310, and x is unchanged.
            val newEvent = MouseEvent(
                e.source as Component,
                e.id,
                e.`when`,
                e.modifiersEx,
                e.x,
                e.y + component.viewPort.top,
                e.clickCount,
                e.isPopupTrigger,
                e.button
            )
            raster.browser.cefBrowser.sendMouseEvent(newEvent)
        }

        private fun forwardMouseWheelEvent(component: JcefOffScreenViewComponent, raster: JcefOffScreenRaster, e: MouseWheelEvent) {
            // Rotation is negated and multiplied by 25, then truncated toward zero. A precise
            // rotation of 1.0 gives -25, and 0.5 gives a precise value of -12.5 with an integer
            // amount of -12.
            val rotationRate = (e.preciseWheelRotation * -25).toInt()

            // Only the component y is shifted by the viewport top; the on-screen coordinates pass
            // through unchanged.
            val newEvent = MouseWheelEvent(
                e.source as Component,
                e.id,
                e.`when`,
                e.modifiersEx,
                e.x,
                e.y + component.viewPort.top,
                e.xOnScreen,
                e.yOnScreen,
                e.clickCount,
                e.isPopupTrigger,
                e.scrollType,
                e.scrollAmount,
                rotationRate,
                e.preciseWheelRotation * -25
            )

            raster.browser.cefBrowser.sendMouseWheelEvent(newEvent)
        }

        /**
         * If component is placed within a [JScrollPane] then the scroll pane needs to do the scrolling as usual
         **/
        private fun redispatchOnParent(e: MouseEvent) {
            // When no JScrollPane is found for the event's component, nothing is redispatched.
            val parent =
                ComponentUtil.getParentOfType(JScrollPane::class.java, e.component) as JScrollPane? ?: return
            MouseEventAdapter.redispatch(e, parent)
        }
    }
}
