/*
 * Holds the per-render Merman settings: an SVG pipeline that is RESVG_SAFE unless set, plus theme
 * and font overrides that stay null when not given. Instances come only from defaults() or the
 * Builder, because the constructor is private.
 */
package com.jetbrains.kmermaid.merman

/**
 * Merman-only render options: the SVG pipeline plus optional theme and font overrides.
 */
class MermanRenderOptions private constructor(
    val pipeline: MermanSvgPipeline,
    val themeOverrides: MermanThemeOverrides?,
    val fontOverrides: MermanFontOverrides?,
) {
    /**
     * Each build() copies the builder's current fields, so one builder can be reused. Setters take
     * only non-null values, so an override set once cannot be cleared on the same builder.
     */
    class Builder {
        private var pipeline: MermanSvgPipeline = MermanSvgPipeline.RESVG_SAFE
        private var themeOverrides: MermanThemeOverrides? = null
        private var fontOverrides: MermanFontOverrides? = null

        fun pipeline(pipeline: MermanSvgPipeline): Builder = apply { this.pipeline = pipeline }

        fun themeOverrides(themeOverrides: MermanThemeOverrides): Builder =
            apply { this.themeOverrides = themeOverrides }

        fun fontOverrides(fontOverrides: MermanFontOverrides): Builder =
            apply { this.fontOverrides = fontOverrides }

        fun build(): MermanRenderOptions = MermanRenderOptions(
            pipeline = pipeline,
            themeOverrides = themeOverrides,
            fontOverrides = fontOverrides,
        )
    }

    companion object {
        /**
         * Gives the same values as builder().build() with nothing set.
         */
        @JvmStatic
        fun defaults(): MermanRenderOptions = MermanRenderOptions(
            pipeline = MermanSvgPipeline.RESVG_SAFE,
            themeOverrides = null,
            fontOverrides = null,
        )

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

private const val UNSAFE_FONT_FAMILY_CHARS = "{};<>\\"
