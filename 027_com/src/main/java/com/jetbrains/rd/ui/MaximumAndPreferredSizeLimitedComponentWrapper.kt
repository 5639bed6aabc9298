/*
 * Wraps a component in single-cell GridLayout panels that change the sizes it reports to layouts:
 * capping preferred and maximum sizes, fixing or blending preferred dimensions, and tying the
 * inner component's maximum width to the wrapper's current width. The fill helpers nest two
 * wrappers: an outer panel whose resize pushes its width down as the original component's maximum,
 * and a size-limited wrapper that reports that maximum upward.
 */
package com.jetbrains.rd.ui

import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.math.max
import kotlin.math.min

/**
 * With a null maxDimension the wrapper reports the component's own sizes unchanged.
 */
fun JComponent.withSensibleMaxAndPreferredSizes(maxDimension: Dimension? = null): JComponent =
    MaximumAndPreferredSizeLimitedComponentWrapper(this, maxDimension)

fun JComponent.withOverriddenPreferredWidth(width: Int) : JComponent =
    object : JPanel(GridLayout(1,1)) {
        override fun getPreferredSize(): Dimension {
            val calculated = super.getPreferredSize()
            // Only the width is replaced; the height still comes from the wrapped component
            // through the GridLayout.
            return Dimension(width,calculated.height)
        }
    }.also { it.add(this) }

/** [getPreferred] is (current, plain) */
fun JComponent.withOverriddenPreferredSize(width: Int, height: Int, getPreferred: (current: Int, plain: Int) -> Int) : JComponent =
    object : JPanel(GridLayout(1,1)) {
        override fun getPreferredSize(): Dimension {
            val calculated = super.getPreferredSize()
            // Example: with getPreferred as max, width 200 and a content width of 150, the
            // preferred width is max(150, 200) = 200.
            return Dimension(getPreferred(calculated.width, width), getPreferred(calculated.height, height))
        }
    }.also { it.add(this) }

// The panel prefers its minimum width and caps the wrapped component's maximum width to its own width
fun JComponent.fillWidthButDoNotOverflow(opaque: Boolean = true): JComponent {
    val component = this
    val containingPanel = object : JPanel(GridLayout(1, 1, 0, 0)) {
        override fun resize(width: Int, height: Int) {
            super.resize(width, height)
            // The height is set very large so that only the width is capped; because this runs on
            // every resize, the cap follows the panel's width.
            component.maximumSize = Dimension(width, 9999999)
        }

        override fun getPreferredSize(): Dimension {
            val result = super.getPreferredSize()
            // Preferring the minimum width leaves the parent layout to decide how far the panel
            // grows, instead of using the content's natural width.
            return Dimension(minimumSize.width, result.height)
        }
    }

    containingPanel.isOpaque = opaque
    val component1 = component.withSensibleMaxAndPreferredSizes()
    component1.isOpaque = opaque
    containingPanel.add(component1)
    return containingPanel
}

fun JComponent.fillWidthWithWrapping(opaque: Boolean = true): JComponent {
    val component = this
    val containingPanel = object : BeControlsAccessibleJPanel(GridLayout(1, 1, 0, 0)) {
        override fun resize(width: Int, height: Int) {
            super.resize(width, height)
            component.maximumSize = Dimension(width, 9999999)
        }

        override fun getPreferredSize(): Dimension {
            val result = super.getPreferredSize()
            // A parent maximum width of zero is treated as no bound.
            return if (parent != null && parent.maximumSize.width != 0) {
                // Example: minimum 100, content 300 and parent maximum 250 give min(max(100, 300),
                // 250) = 250.
                Dimension(min(max(minimumSize.width, result.width), parent.maximumSize.width), result.height)
            }
            else {
                Dimension(minimumSize.width, result.height)
            }
        }
    }

    containingPanel.isOpaque = opaque
    val component1 = component.withSensibleMaxAndPreferredSizes()
    component1.isOpaque = opaque
    containingPanel.add(component1)
    return containingPanel
}

/**
 * Holds one component; its preferred and maximum sizes are the component's, each side capped by [maxDimension] when one is
 * given.
 */
class MaximumAndPreferredSizeLimitedComponentWrapper(private val component: JComponent, private val maxDimension: Dimension?) :
    JPanel(GridLayout(1, 1)) {
    init {
        add(component)
    }

    override fun getPreferredSize(): Dimension = limit(super.getPreferredSize())

    /**
     * Reads the component's maximum rather than super's, so a width set by a fill helper's resize
     * reaches layouts.
     */
    override fun getMaximumSize(): Dimension = limit(component.maximumSize)

    private fun limit(size: Dimension): Dimension {
        // Each side is capped separately: a size of 500x40 with a maximum of 300x100 gives 300x40.
        val max = maxDimension ?: return size
        return Dimension(min(size.width, max.width), min(size.height, max.height))
    }
}

