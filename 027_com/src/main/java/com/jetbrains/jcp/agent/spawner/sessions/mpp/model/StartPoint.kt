/*
 * Models a start point that holds an initial branch, an initial commit or both, and reads and
 * writes it through JSON as a single element. The constructor requires at least one of the two, so
 * the builder path (StartPoint { } then Builder.build) and the decoder both end in the same check.
 * Decoding parses the element once, tries it against each variant's serializer in turn, and turns
 * any failure into null.
 */
package com.jetbrains.jcp.agent.spawner.sessions.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Null-means-absent container for the `initialBranch` / `initialCommit` variants of `StartPoint`.
 *
 * At least one variant must be non-null. The custom [Serializer] maps the variants to and from
 * a single JSON element.
 */
@Serializable(with = StartPoint.Serializer::class)
class StartPoint(
@SerialName("initialBranch")
val initialBranch: InitialBranch? = null,
@SerialName("initialCommit")
val initialCommit: InitialCommit? = null) {
    /**
     * Runs on every construction path, so an empty builder block or a JSON element that matches
     * neither variant both end here with IllegalArgumentException.
     */
    init {
        if (initialBranch == null && initialCommit == null) throw IllegalArgumentException("At least one variant must be non-null for StartPoint")
    }

    /** Builder for [StartPoint]. */
    class Builder {
        @set:Suppress("unused")
        var initialBranch: InitialBranch? = null

        @set:Suppress("unused")
        var initialCommit: InitialCommit? = null

        /**
         * Internal, so code outside the module gets instances through the StartPoint { } helper;
         * setting neither property makes the constructor throw.
         */
        internal fun build(): StartPoint = StartPoint(initialBranch, initialCommit)
    }

    override fun toString(): String = buildString {
        append("StartPoint(")
        append("initialBranch=" + initialBranch + ", ")
        append("initialCommit=" + initialCommit)
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StartPoint) return false
        if (initialBranch != other.initialBranch) return false
        if (initialCommit != other.initialCommit) return false
        return true
    }

    override fun hashCode(): Int {
        // A null variant hashes as 0; for example, with only a commit set the result is 31 * 0 +
        // the commit's hash.
        var _hash = initialBranch?.hashCode() ?: 0
        _hash = 31 * _hash + (initialCommit?.hashCode() ?: 0)
        return _hash
    }

    companion object {
    }

    /**
     * JSON-only serializer. Decoding tries to read the same JSON element as each variant and keeps
     * every variant that decodes successfully. Encoding writes each populated property.
     */
    object Serializer : KSerializer<StartPoint> {
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("StartPoint") {
            // The descriptor lists both variants as nullable elements, while the wire form is the
            // single JSON element handled below.
            element("initialBranch", InitialBranch.serializer().nullable.descriptor)
            element("initialCommit", InitialCommit.serializer().nullable.descriptor)
        }

        override fun deserialize(decoder: Decoder): StartPoint {
            val jsonDecoder = decoder as? JsonDecoder ?: error("StartPoint.Serializer can be used only with JSON format")
            // Read once, so both variant decoders below see the same element; an element that fits
            // both shapes keeps both variants.
            val element = jsonDecoder.decodeJsonElement()
            return StartPoint(
                initialBranch = runCatching { jsonDecoder.json.decodeFromJsonElement(InitialBranch.serializer(), element) }.getOrNull(),
                initialCommit = runCatching { jsonDecoder.json.decodeFromJsonElement(InitialCommit.serializer(), element) }.getOrNull(),
            )
        }

        override fun serialize(encoder: Encoder, value: StartPoint) {
            val jsonEncoder = encoder as? JsonEncoder ?: error("StartPoint.Serializer can be used only with JSON format")
            // The branch is written before the commit, and an absent variant writes nothing.
            value.initialBranch?.let { jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(InitialBranch.serializer(), it)) }
            value.initialCommit?.let { jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(InitialCommit.serializer(), it)) }
        }
    }
}

/** Type-safe-builder helper for [StartPoint]. */
@Suppress("FunctionName")
fun StartPoint(block: StartPoint.Builder.() -> Unit): StartPoint =
    StartPoint.Builder().apply(block).build()
