/*
 * Holds font files and generic font-family names for Merman rendering, gathered by a fluent
 * Builder and frozen by build(). Font byte arrays are copied when added, again when built, and
 * again on every read. Each generic family takes its own value or, if unset, the default family.
 */
package com.jetbrains.kmermaid.merman

/** Font configuration for Merman rendering. */
public class MermanFontOptions private constructor(builder: Builder) {
    /**
     * This is a second copy taken at build time, so later changes to the builder's list or arrays
     * do not reach this instance.
     */
    private val fontData: List<ByteArray> = builder.fonts.map { it.copyOf() }
    /**
     * Each read allocates fresh copies of every font.
     */
    public val fonts: List<ByteArray> get() = fontData.map { it.copyOf() }
    public val defaultFontFamily: String? = builder.defaultFontFamily
    /**
     * The fallback is resolved once here. With defaultFontFamily("Body") and
     * monospaceFontFamily("Code"), monospace is "Code" and the other four families are "Body".
     * With neither set, all of them are null.
     */
    public val sansSerifFontFamily: String? = builder.sansSerifFontFamily ?: builder.defaultFontFamily
    public val serifFontFamily: String? = builder.serifFontFamily ?: builder.defaultFontFamily
    public val monospaceFontFamily: String? = builder.monospaceFontFamily ?: builder.defaultFontFamily
    public val cursiveFontFamily: String? = builder.cursiveFontFamily ?: builder.defaultFontFamily
    public val fantasyFontFamily: String? = builder.fantasyFontFamily ?: builder.defaultFontFamily

    /** Mutable builder for [MermanFontOptions]. */
    public class Builder internal constructor() {
        internal val fonts = mutableListOf<ByteArray>()
        internal var defaultFontFamily: String? = null
        internal var sansSerifFontFamily: String? = null
        internal var serifFontFamily: String? = null
        internal var monospaceFontFamily: String? = null
        internal var cursiveFontFamily: String? = null
        internal var fantasyFontFamily: String? = null

        public fun font(font: ByteArray): Builder {
            require(font.isNotEmpty()) { "font must not be empty" }
            // The array is copied, so the caller may overwrite its own array after this call.
            fonts.add(font.copyOf())
            return this
        }

        public fun fonts(fonts: Iterable<ByteArray>): Builder {
            // Each element goes through font(), so an empty array throws partway and leaves the
            // earlier elements already added.
            fonts.forEach { font(it) }
            return this
        }

        public fun defaultFontFamily(defaultFontFamily: String?): Builder {
            this.defaultFontFamily = defaultFontFamily.requireOptionalFamily("defaultFontFamily")
            return this
        }

        public fun sansSerifFontFamily(sansSerifFontFamily: String?): Builder {
            this.sansSerifFontFamily = sansSerifFontFamily.requireOptionalFamily("sansSerifFontFamily")
            return this
        }

        public fun serifFontFamily(serifFontFamily: String?): Builder {
            this.serifFontFamily = serifFontFamily.requireOptionalFamily("serifFontFamily")
            return this
        }

        public fun monospaceFontFamily(monospaceFontFamily: String?): Builder {
            this.monospaceFontFamily = monospaceFontFamily.requireOptionalFamily("monospaceFontFamily")
            return this
        }

        public fun cursiveFontFamily(cursiveFontFamily: String?): Builder {
            this.cursiveFontFamily = cursiveFontFamily.requireOptionalFamily("cursiveFontFamily")
            return this
        }

        public fun fantasyFontFamily(fantasyFontFamily: String?): Builder {
            this.fantasyFontFamily = fantasyFontFamily.requireOptionalFamily("fantasyFontFamily")
            return this
        }

        public fun build(): MermanFontOptions = MermanFontOptions(this)

        private fun String?.requireOptionalFamily(name: String): String? {
            // Null clears the setting and restores the default-family fallback. An empty or
            // whitespace-only name is rejected, and a valid name is stored as given, untrimmed.
            require(this == null || isNotBlank()) { "$name must not be blank" }
            return this
        }
    }

    public companion object {
        /**
         * This instance is built once, has no fonts and no families, and is returned by every
         * defaults() call.
         */
        private val DEFAULT = builder().build()

        @JvmStatic
        public fun defaults(): MermanFontOptions = DEFAULT

        @JvmStatic
        public fun builder(): Builder = Builder()

        @JvmStatic
        public fun builder(fonts: Iterable<ByteArray>): Builder = builder().fonts(fonts)
    }
}
