/*
 * Holds optional font-family strings for C4, journey and Gantt diagrams, an enforced family and an
 * ignore-diagram-fonts flag, collected by a Builder and frozen by build(). Every family setter
 * passes through requireFamily, which trims and validates the value. Fields that are never set
 * stay null.
 */
package com.jetbrains.kmermaid.merman

/** Selective Merman font-family overrides and font-override behavior flags. */
public class MermanFontOverrides private constructor(builder: Builder) {
    public val c4Element: String? = builder.c4Element
    public val c4Boundary: String? = builder.c4Boundary
    public val c4Message: String? = builder.c4Message
    public val journeyTask: String? = builder.journeyTask
    public val journeyTitle: String? = builder.journeyTitle
    public val gantt: String? = builder.gantt
    public val enforced: String? = builder.enforced
    public val ignoreDiagramFonts: Boolean = builder.ignoreDiagramFonts

    /** Mutable builder for [MermanFontOverrides]. */
    public class Builder internal constructor() {
        internal var c4Element: String? = null
        internal var c4Boundary: String? = null
        internal var c4Message: String? = null
        internal var journeyTask: String? = null
        internal var journeyTitle: String? = null
        internal var gantt: String? = null
        internal var enforced: String? = null
        /**
         * This stays off unless ignoreDiagramFonts(true) is called.
         */
        internal var ignoreDiagramFonts = false

        /**
         * Writes the same validated value to all three C4 fields. An invalid value throws at
         * c4Element, before any field changes.
         */
        public fun c4(value: String): Builder = c4Element(value).c4Boundary(value).c4Message(value)

        public fun c4Element(value: String): Builder {
            c4Element = value.requireFamily("c4Element")
            return this
        }

        public fun c4Boundary(value: String): Builder {
            c4Boundary = value.requireFamily("c4Boundary")
            return this
        }

        public fun c4Message(value: String): Builder {
            c4Message = value.requireFamily("c4Message")
            return this
        }

        /**
         * Works the same way for both journey fields: journey(" X ") stores "X" in journeyTask and
         * journeyTitle.
         */
        public fun journey(value: String): Builder = journeyTask(value).journeyTitle(value)

        public fun journeyTask(value: String): Builder {
            journeyTask = value.requireFamily("journeyTask")
            return this
        }

        public fun journeyTitle(value: String): Builder {
            journeyTitle = value.requireFamily("journeyTitle")
            return this
        }

        public fun gantt(value: String): Builder {
            gantt = value.requireFamily("gantt")
            return this
        }

        public fun enforced(value: String): Builder {
            enforced = value.requireFamily("enforced")
            return this
        }

        public fun ignoreDiagramFonts(value: Boolean): Builder {
            ignoreDiagramFonts = value
            return this
        }

        /**
         * Snapshots the current values, and the builder stays reusable.
         */
        public fun build(): MermanFontOverrides = MermanFontOverrides(this)

        private fun String.requireFamily(name: String): String {
            // The trimmed value is what gets stored, so "  Body, serif  " becomes "Body, serif". A
            // whitespace-only value fails the next check.
            val value = trim()
            require(value.isNotEmpty()) { "$name must not be blank" }
            // Commas, quotes and spaces pass, so lists such as "Body", serif are allowed. Braces,
            // semicolons, angle brackets, backslashes and control characters are refused, since
            // the first of these can end a CSS declaration or block.
            require(value.all { it !in "{};<>\\" && !it.isISOControl() }) {
                "$name must be a plain CSS font-family list"
            }
            return value
        }
    }

    public companion object {
        @JvmStatic
        public fun builder(): Builder = Builder()
    }
}
