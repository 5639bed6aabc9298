package com.jetbrains.kmermaid.merman.internal

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** The colours of a theme's series: section fills, actor colours and the plot palette, as "#rrggbb". */
internal class SeriesColors(
    val sections: List<String>,
    val actors: List<String> = emptyList(),
    val plot: List<String> = emptyList(),
)

/** An sRGB colour with channels from 0 to 255 (fractional while mixing). */
internal class Rgb(val r: Double, val g: Double, val b: Double) {
    constructor(r: Int, g: Int, b: Int) : this(r.toDouble(), g.toDouble(), b.toDouble())

    /** This colour moved toward [other] by [fraction] (0 keeps this colour, 1 gives [other]). */
    fun mix(other: Rgb, fraction: Double): Rgb =
        Rgb(r + (other.r - r) * fraction, g + (other.g - g) * fraction, b + (other.b - b) * fraction)

    fun rounded(): Rgb = Rgb(r.roundToInt(), g.roundToInt(), b.roundToInt())

    /** The WCAG contrast ratio of the two colours, from 1 to 21. */
    fun contrast(other: Rgb): Double {
        val l1 = luminance()
        val l2 = other.luminance()
        return (maxOf(l1, l2) + 0.05) / (minOf(l1, l2) + 0.05)
    }

    /** The distance of the two colours in the RGB cube scaled to 0..1 (black to white is 1). */
    fun distance(other: Rgb): Double {
        val dr = (r - other.r) / 255
        val dg = (g - other.g) / 255
        val db = (b - other.b) / 255
        return sqrt((dr * dr + dg * dg + db * db) / 3)
    }

    fun toHex(): String = "#%02x%02x%02x".format(r.roundToInt(), g.roundToInt(), b.roundToInt())

    private fun luminance(): Double = 0.2126 * linear(r) + 0.7152 * linear(g) + 0.0722 * linear(b)

    private fun linear(channel: Double): Double {
        val c = channel / 255
        return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }
}
