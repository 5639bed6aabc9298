/*
 * Immutable theme value assembled through a chaining builder whose setters check each argument
 * before storing it. build() passes the builder to the private constructor, which copies every
 * field into a read-only property. Properties never set stay null, so a consumer can tell an
 * absent value from an explicit one. String settings only have to be non-blank. The font size must
 * be finite, positive and within Float range.
 */
package com.jetbrains.kmermaid

/**
 * Theme palette for Mermaid rendering.
 *
 * Properties that were not set on the [Builder] are null.
 */
public class MermaidTheme private constructor(builder: Builder) {
    /**
     * Each property is read once from the builder during construction, so later setter calls on
     * the same builder do not change a theme already built.
     */
    public val appearance: MermaidThemeAppearance? = builder.appearance
    public val fontFamily: String? = builder.fontFamily
    public val fontSize: Double? = builder.fontSize
    public val canvas: String? = builder.canvas
    public val surface: String? = builder.surface
    public val surfaceAlt: String? = builder.surfaceAlt
    public val surfaceMuted: String? = builder.surfaceMuted
    public val text: String? = builder.text
    public val border: String? = builder.border
    public val line: String? = builder.line
    public val edgeLabelBackground: String? = builder.edgeLabelBackground
    public val clusterBackground: String? = builder.clusterBackground
    public val clusterBorder: String? = builder.clusterBorder
    public val noteBackground: String? = builder.noteBackground
    public val noteBorder: String? = builder.noteBorder
    public val actorBackground: String? = builder.actorBackground
    public val actorBorder: String? = builder.actorBorder
    public val activationBackground: String? = builder.activationBackground
    public val activationBorder: String? = builder.activationBorder

    public companion object {
        @JvmStatic
        public fun builder(): Builder = Builder()
    }

    public class Builder {
        /**
         * These are internal rather than private so the outer class's constructor can read them,
         * since it sits outside this nested class; each starts null to mean unset.
         */
        internal var appearance: MermaidThemeAppearance? = null
        internal var fontFamily: String? = null
        internal var fontSize: Double? = null
        internal var canvas: String? = null
        internal var surface: String? = null
        internal var surfaceAlt: String? = null
        internal var surfaceMuted: String? = null
        internal var text: String? = null
        internal var border: String? = null
        internal var line: String? = null
        internal var edgeLabelBackground: String? = null
        internal var clusterBackground: String? = null
        internal var clusterBorder: String? = null
        internal var noteBackground: String? = null
        internal var noteBorder: String? = null
        internal var actorBackground: String? = null
        internal var actorBorder: String? = null
        internal var activationBackground: String? = null
        internal var activationBorder: String? = null

        /**
         * Any enum constant is accepted, so this setter has no check, unlike the string and number
         * setters.
         */
        public fun appearance(appearance: MermaidThemeAppearance): Builder =
            apply {
                this.appearance = appearance
            }

        /**
         * A blank value throws IllegalArgumentException; any other value is stored unchanged, with
         * no trimming.
         */
        public fun fontFamily(fontFamily: String): Builder =
            apply {
                this.fontFamily = requireValue("fontFamily", fontFamily)
            }

        /**
         * The checks run before assignment, so a rejected size leaves any earlier fontSize on the
         * builder in place.
         */
        public fun fontSize(fontSize: Double): Builder =
            apply {
                // isFinite excludes NaN and both infinities, and the comparison then excludes zero
                // and negatives, so 0.0 and -12.0 throw while 14.5 passes.
                require(fontSize.isFinite() && fontSize > 0.0) { "fontSize must be finite and positive" }
                // This is a bound on top of finiteness: 1e39 is a finite Double but above
                // Float.MAX_VALUE (about 3.4e38), so it throws here.
                require(fontSize <= Float.MAX_VALUE) { "fontSize must be representable as a Float" }
                this.fontSize = fontSize
            }

        /**
         * Like every string setter below, this only rejects blank text; no format is checked, so
         * any non-blank string is stored verbatim.
         */
        public fun canvas(canvas: String): Builder =
            apply {
                this.canvas = requireValue("canvas", canvas)
            }

        public fun surface(surface: String): Builder =
            apply {
                this.surface = requireValue("surface", surface)
            }

        public fun surfaceAlt(surfaceAlt: String): Builder =
            apply {
                this.surfaceAlt = requireValue("surfaceAlt", surfaceAlt)
            }

        public fun surfaceMuted(surfaceMuted: String): Builder =
            apply {
                this.surfaceMuted = requireValue("surfaceMuted", surfaceMuted)
            }

        public fun text(text: String): Builder =
            apply {
                this.text = requireValue("text", text)
            }

        public fun border(border: String): Builder =
            apply {
                this.border = requireValue("border", border)
            }

        public fun line(line: String): Builder =
            apply {
                this.line = requireValue("line", line)
            }

        public fun edgeLabelBackground(edgeLabelBackground: String): Builder =
            apply {
                this.edgeLabelBackground = requireValue("edgeLabelBackground", edgeLabelBackground)
            }

        public fun clusterBackground(clusterBackground: String): Builder =
            apply {
                this.clusterBackground = requireValue("clusterBackground", clusterBackground)
            }

        public fun clusterBorder(clusterBorder: String): Builder =
            apply {
                this.clusterBorder = requireValue("clusterBorder", clusterBorder)
            }

        public fun noteBackground(noteBackground: String): Builder =
            apply {
                this.noteBackground = requireValue("noteBackground", noteBackground)
            }

        public fun noteBorder(noteBorder: String): Builder =
            apply {
                this.noteBorder = requireValue("noteBorder", noteBorder)
            }

        public fun actorBackground(actorBackground: String): Builder =
            apply {
                this.actorBackground = requireValue("actorBackground", actorBackground)
            }

        public fun actorBorder(actorBorder: String): Builder =
            apply {
                this.actorBorder = requireValue("actorBorder", actorBorder)
            }

        public fun activationBackground(activationBackground: String): Builder =
            apply {
                this.activationBackground = requireValue("activationBackground", activationBackground)
            }

        public fun activationBorder(activationBorder: String): Builder =
            apply {
                this.activationBorder = requireValue("activationBorder", activationBorder)
            }

        /**
         * This can be called repeatedly, and each call creates a fresh theme from the builder's
         * current fields; a builder with nothing set yields a theme whose properties are all null.
         */
        public fun build(): MermaidTheme = MermaidTheme(this)

        /**
         * This is the shared check for every string setter. It throws IllegalArgumentException
         * naming the property, e.g. "canvas must not be blank", and returns the value so the
         * setter can assign it in one expression.
         */
        private fun requireValue(name: String, value: String): String {
            require(value.isNotBlank()) { "$name must not be blank" }
            return value
        }
    }
}
