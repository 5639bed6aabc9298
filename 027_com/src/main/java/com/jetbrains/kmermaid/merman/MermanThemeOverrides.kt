/*
 * Collects optional Merman theme values, each either a non-blank string or null, plus a series
 * palette that defaults to empty. The Builder checks each value as it is set. build() hands the
 * builder to the private constructor, which copies its current fields, so one builder can produce
 * several independent instances.
 */
package com.jetbrains.kmermaid.merman

/**
 * Optional Merman theme variable overrides; values that were not set are `null`.
 *
 * The builder rejects blank values.
 */
class MermanThemeOverrides private constructor(builder: Builder) {
    val subtleText: String? = builder.subtleText
    val noteText: String? = builder.noteText
    val actorText: String? = builder.actorText
    val error: String? = builder.error
    val warning: String? = builder.warning
    val success: String? = builder.success
    val seriesPalette: List<String> = builder.seriesPalette.toList()

    class Builder {
        // These are internal rather than private so the outer constructor can read them. Null
        // means the value was never set.
        internal var subtleText: String? = null
        internal var noteText: String? = null
        internal var actorText: String? = null
        internal var error: String? = null
        internal var warning: String? = null
        internal var success: String? = null
        internal var seriesPalette: List<String> = emptyList()

        fun subtleText(value: String): Builder = apply { subtleText = requireValue("subtleText", value) }
        fun noteText(value: String): Builder = apply { noteText = requireValue("noteText", value) }
        fun actorText(value: String): Builder = apply { actorText = requireValue("actorText", value) }
        fun error(value: String): Builder = apply { error = requireValue("error", value) }
        fun warning(value: String): Builder = apply { warning = requireValue("warning", value) }
        fun success(value: String): Builder = apply { success = requireValue("success", value) }

        fun seriesPalette(values: List<String>): Builder = apply {
            // A single blank entry rejects the whole list and keeps the previous palette, e.g.
            // listOf("a", " ") fails. An empty list passes.
            require(values.none { it.isBlank() }) { "seriesPalette values must not be blank" }
            seriesPalette = values.toList()
        }

        fun build(): MermanThemeOverrides = MermanThemeOverrides(this)

        private fun requireValue(name: String, value: String): String {
            // Both "" and "  " count as blank and throw IllegalArgumentException naming the
            // setter.
            require(value.isNotBlank()) { "$name must not be blank" }
            return value
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
