/*
 * Draws an animated thin progress stripe under a component. Each frame paints the same
 * dark-to-light-to-dark gradient chunk at a different horizontal offset. generateIcon collects
 * these offsets into an AsyncProcessIcon that cycles them, sized to the component's width and the
 * stripe's height. A resize listener keeps that width current. Colors follow the theme's
 * indeterminate progress bar keys, with fixed alternatives under graphite Aqua.
 */
package com.jetbrains.test.ide.tms.view

import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.ui.scale.JBUIScale.scale
import com.intellij.util.ui.AsyncProcessIcon
import com.intellij.util.ui.StartupUiUtil
import com.intellij.util.ui.UIUtil

import java.awt.Color
import java.awt.Dimension
import java.awt.GradientPaint
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.JComponent

/**
 * Private, so instances are created only through generateIcon with a shift from its range.
 */
class GradientStripeProgressIcon private constructor(referenceComponent: JComponent, shift: Int) :
    ProgressStripeIcon(referenceComponent, shift) {
    /**
     * Paints two adjacent scaled rectangles. At scale 1 the first spans shift to shift+128, fading
     * dark to light, and the second spans shift+128 to shift+256, fading back. The chunk is
     * therefore 256 wide, as getChunkWidth reports.
     */
    override fun paint(g2: Graphics2D, x: Int, y: Int, shift: Int) {
        g2.paint = GradientPaint(
            (x + shift).toFloat(), y.toFloat(), DARK,
            (x + shift + scale(GRADIENT)).toFloat(), y.toFloat(), LIGHT
        )
        g2.fill(Rectangle(x + shift, y, scale(GRADIENT), iconHeight))
        g2.paint = GradientPaint(
            (x + shift + scale(GRADIENT)).toFloat(), y.toFloat(), LIGHT,
            (x + shift + 2 * scale(GRADIENT)).toFloat(), y.toFloat(), DARK
        )
        g2.fill(Rectangle(x + shift + scale(GRADIENT), y, scale(GRADIENT), iconHeight))
    }

    override fun getIconHeight(): Int = scale(GRADIENT_HEIGHT)

    override fun getChunkWidth(): Int = 2 * scale(GRADIENT)

    private class ProgressStripeColor(defaultColor: JBColor, graphiteColor: Color) : JBColor(Supplier {
        // Uses the graphite color only under an Aqua-based look and feel that is not Darcula and
        // has graphite appearance; otherwise uses the theme color.
        if (UIUtil.isUnderAquaBasedLookAndFeel() && !StartupUiUtil.isUnderDarcula && UIUtil.isGraphite()) graphiteColor else defaultColor
    })

    companion object {
        const val GRADIENT: Int = 128

        private const val GRADIENT_HEIGHT = 2

        private val DARK = ProgressStripeColor(
            JBColor.namedColor("ProgressBar.indeterminateStartColor", JBColor(Color(0x4D9FF8), Color(0x6A6A6A))), Gray.xD4)
        private val LIGHT = ProgressStripeColor(
            JBColor.namedColor("ProgressBar.indeterminateEndColor", JBColor(Color(0x90C2F8), Color(0x838383))), Color(0x989A9E))

        @JvmStatic
        fun generateIcon(component: JComponent): AsyncProcessIcon {
            val result = arrayListOf<Icon>()
            // Shifts run from 0 up to, but excluding, the chunk width in steps of
            // scale(TRANSLATE); with a step of s at scale 1 that gives ceil(256 / s) frames, and
            // the shift-0 frame also serves as the idle icon.
            for (i in 0..<2 * scale(GRADIENT) step scale(TRANSLATE)) {
                result.add(GradientStripeProgressIcon(component, i))
            }
            val passive: Icon = result[0]
            val icons: Array<Icon> = result.toTypedArray()
            val icon: AsyncProcessIcon = object : AsyncProcessIcon("ProgressStripeIcon", icons, passive) {
                // The stripe's width follows the reference component, not the chunk width.
                override fun getPreferredSize(): Dimension = Dimension(component.width, passive.iconHeight)
            }
            component.addComponentListener(object : ComponentAdapter() {
                override fun componentResized(e: ComponentEvent) {
                    super.componentResized(e)
                    // Revalidation makes layout ask again for the preferred size, which then picks
                    // up the component's new width.
                    icon.revalidate()
                }
            })
            return icon
        }
    }
}
