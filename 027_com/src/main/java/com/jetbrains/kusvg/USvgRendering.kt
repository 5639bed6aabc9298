package com.jetbrains.kusvg

/** The viewport size used when an SVG gives none. */
public data class USvgSize(public val width: Double, public val height: Double)

/** SVG's `shape-rendering` values. */
public enum class USvgShapeRendering {
    OPTIMIZE_SPEED,
    CRISP_EDGES,
    GEOMETRIC_PRECISION,
}

/** SVG's `text-rendering` values. */
public enum class USvgTextRendering {
    OPTIMIZE_SPEED,
    OPTIMIZE_LEGIBILITY,
    GEOMETRIC_PRECISION,
}

/** SVG's `image-rendering` values. */
public enum class USvgImageRendering {
    OPTIMIZE_QUALITY,
    OPTIMIZE_SPEED,
}
