/*
 * Holds immutable SVG rendering settings (resolution, font families and size, languages, default
 * viewport, style sheet, rendering modes and font data), created only through the nested Builder.
 * The Builder starts with a required default family and primary font, its chained setters reject
 * invalid values with IllegalArgumentException, and build() hands the Builder to the private
 * constructor, which snapshots its fields. Generic families left unset fall back to the default
 * family at that point. Font byte arrays are copied on entry to the Builder, again at build, and
 * again on every getFonts call, so callers never share an array with an options object.
 */
package com.jetbrains.kusvg

public class USvgOptions private constructor(
    builder: Builder,
) {
    public val dpi: Double = builder.dpi
    public val defaultFontFamily: String = builder.defaultFontFamily
    /**
     * The fallback reads the Builder's default family when build() runs, so a later
     * defaultFontFamily call still affects any generic family left unset.
     */
    public val sansSerifFontFamily: String = builder.sansSerifFontFamily ?: builder.defaultFontFamily
    public val serifFontFamily: String = builder.serifFontFamily ?: builder.defaultFontFamily
    public val monospaceFontFamily: String = builder.monospaceFontFamily ?: builder.defaultFontFamily
    public val cursiveFontFamily: String = builder.cursiveFontFamily ?: builder.defaultFontFamily
    public val fantasyFontFamily: String = builder.fantasyFontFamily ?: builder.defaultFontFamily
    public val defaultFontSize: Double = builder.defaultFontSize
    /**
     * Copied, so a Builder reused after build cannot change this options object's list.
     */
    public val languages: List<String> = builder.languages.toList()
    /**
     * Without a defaultViewport call this is 100 by 100.
     */
    public val defaultViewport: USvgSize = USvgSize(builder.defaultWidth, builder.defaultHeight)
    public val styleSheet: String? = builder.styleSheet
    public val shapeRendering: USvgShapeRendering = builder.shapeRendering
    public val textRendering: USvgTextRendering = builder.textRendering
    public val imageRendering: USvgImageRendering = builder.imageRendering

    /**
     * Each array is copied, so adding fonts to the Builder after build leaves this object
     * unchanged.
     */
    private val fontData: List<ByteArray> = builder.fonts.map { it.copyOf() }

    /**
     * Returns new copies on every call, so changing a returned array does not alter the stored
     * fonts. The primary font comes first, then added fonts in the order they were added.
     */
    public fun getFonts(): List<ByteArray> {
        return fontData.map { it.copyOf() }
    }

    public class Builder(
        defaultFontFamily: String,
        primaryFont: ByteArray,
    ) {
        internal var dpi: Double = 96.0
        internal var defaultFontFamily: String = requireFontFamily("defaultFontFamily", defaultFontFamily)
        internal var sansSerifFontFamily: String? = null
        internal var serifFontFamily: String? = null
        internal var monospaceFontFamily: String? = null
        internal var cursiveFontFamily: String? = null
        internal var fantasyFontFamily: String? = null
        internal var defaultFontSize: Double = 12.0
        internal var languages: List<String> = listOf("en")
        internal var defaultWidth: Double = 100.0
        internal var defaultHeight: Double = 100.0
        internal var styleSheet: String? = null
        internal var shapeRendering: USvgShapeRendering = USvgShapeRendering.GEOMETRIC_PRECISION
        internal var textRendering: USvgTextRendering = USvgTextRendering.OPTIMIZE_LEGIBILITY
        internal var imageRendering: USvgImageRendering = USvgImageRendering.OPTIMIZE_QUALITY
        /**
         * The init block puts the primary font here first, and font() only appends, so the primary
         * font stays at index 0.
         */
        internal val fonts = mutableListOf<ByteArray>()

        init {
            // An empty primary font fails here, before anything is stored.
            require(primaryFont.isNotEmpty()) { "primaryFont must not be empty" }
            fonts += primaryFont.copyOf()
        }

        public fun dpi(dpi: Double): Builder = apply {
            this.dpi = requirePositive("dpi", dpi)
        }

        public fun defaultFontFamily(defaultFontFamily: String): Builder = apply {
            this.defaultFontFamily = requireFontFamily("defaultFontFamily", defaultFontFamily)
        }

        public fun sansSerifFontFamily(sansSerifFontFamily: String): Builder = apply {
            this.sansSerifFontFamily = requireFontFamily("sansSerifFontFamily", sansSerifFontFamily)
        }

        public fun serifFontFamily(serifFontFamily: String): Builder = apply {
            this.serifFontFamily = requireFontFamily("serifFontFamily", serifFontFamily)
        }

        public fun monospaceFontFamily(monospaceFontFamily: String): Builder = apply {
            this.monospaceFontFamily = requireFontFamily("monospaceFontFamily", monospaceFontFamily)
        }

        public fun cursiveFontFamily(cursiveFontFamily: String): Builder = apply {
            this.cursiveFontFamily = requireFontFamily("cursiveFontFamily", cursiveFontFamily)
        }

        public fun fantasyFontFamily(fantasyFontFamily: String): Builder = apply {
            this.fantasyFontFamily = requireFontFamily("fantasyFontFamily", fantasyFontFamily)
        }

        public fun defaultFontSize(defaultFontSize: Double): Builder = apply {
            this.defaultFontSize = requirePositive("defaultFontSize", defaultFontSize)
        }

        /**
         * Only blank entries are rejected, so an empty list is accepted. The list is copied, so
         * later changes to the caller's list have no effect.
         */
        public fun languages(languages: List<String>): Builder = apply {
            require(languages.none { it.isBlank() }) { "languages must not contain blank values" }
            this.languages = languages.toList()
        }

        /**
         * Each dimension must pass requirePositive, for example 0.0 or NaN fails.
         */
        public fun defaultViewport(width: Double, height: Double): Builder = apply {
            defaultWidth = requirePositive("default viewport width", width)
            defaultHeight = requirePositive("default viewport height", height)
        }

        /**
         * Stored as given, with no validation.
         */
        public fun styleSheet(styleSheet: String): Builder = apply {
            this.styleSheet = styleSheet
        }

        public fun shapeRendering(shapeRendering: USvgShapeRendering): Builder = apply {
            this.shapeRendering = shapeRendering
        }

        public fun textRendering(textRendering: USvgTextRendering): Builder = apply {
            this.textRendering = textRendering
        }

        public fun imageRendering(imageRendering: USvgImageRendering): Builder = apply {
            this.imageRendering = imageRendering
        }

        public fun font(font: ByteArray): Builder = apply {
            require(font.isNotEmpty()) { "font must not be empty" }
            fonts += font.copyOf()
        }

        /**
         * Delegates to font(), so entries are checked and copied one at a time in iteration order.
         */
        public fun fonts(fonts: Iterable<ByteArray>): Builder = apply {
            for (font in fonts) {
                font(font)
            }
        }

        /**
         * Each call snapshots the current Builder state, so one Builder can produce several
         * independent options objects.
         */
        public fun build(): USvgOptions = USvgOptions(this)

        /**
         * For example, 96.0 passes. NaN, infinities, 0.0 and negatives fail the first check, and
         * 1e39 is finite but larger than Float.MAX_VALUE, so it fails the second.
         */
        private fun requirePositive(name: String, value: Double): Double {
            require(value.isFinite() && value > 0.0) { "$name must be finite and positive" }
            require(value <= Float.MAX_VALUE) { "$name must be representable as a Float" }
            return value
        }

        /**
         * Blank means empty or whitespace only, so both "" and "  " are rejected.
         */
        private fun requireFontFamily(name: String, value: String): String {
            require(value.isNotBlank()) { "$name must not be blank" }
            return value
        }
    }

    public companion object {
        /**
         * JvmStatic lets Java callers write USvgOptions.builder(...) without going through the
         * Companion instance.
         */
        @JvmStatic
        public fun builder(defaultFontFamily: String, primaryFont: ByteArray): Builder =
            Builder(defaultFontFamily, primaryFont)
    }
}
