package com.jetbrains.kmermaid

/**
 * Per-render options. Build with [Builder] to add a [theme] override; use [defaults] when you do not
 * need any adjustments.
 */
public class MermaidRenderOptions private constructor(
    public val theme: MermaidTheme?,
) {
    /**
     * defaults() and a builder with no theme() call both yield a null theme.
     */
    public companion object {
        @JvmStatic
        public fun defaults(): MermaidRenderOptions = MermaidRenderOptions(theme = null)

        @JvmStatic
        public fun builder(): Builder = Builder()
    }

    /** Builds an immutable [MermaidRenderOptions] value. */
    public class Builder {
        /**
         * Stays null until theme() is called; a later theme() call replaces the earlier one.
         */
        private var theme: MermaidTheme? = null

        public fun theme(theme: MermaidTheme): Builder = apply { this.theme = theme }

        /**
         * Each call creates a new options value from the builder's current theme.
         */
        public fun build(): MermaidRenderOptions = MermaidRenderOptions(theme = theme)
    }
}
