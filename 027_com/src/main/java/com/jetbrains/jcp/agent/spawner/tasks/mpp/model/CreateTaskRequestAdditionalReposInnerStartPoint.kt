/*
 * Models a JSON value that may match either or both of two object shapes, keeping one nullable
 * field for each shape it matched. A custom JSON-only serializer bypasses the generated class
 * layout. Decoding reads the raw element once and tries each shape independently, and encoding
 * writes the set shapes straight out as plain elements. The constructor enforces that at least one
 * shape is present, so decoding, direct construction and the builder all fail on input matching
 * neither.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Any-of wrapper: holds every variant the JSON element could be decoded as; at least one must be set.
 */
@Serializable(with = CreateTaskRequestAdditionalReposInnerStartPoint.Serializer::class)
class CreateTaskRequestAdditionalReposInnerStartPoint (
        @SerialName("createTaskRequestAdditionalReposInnerStartPointAnyOf")
        val createTaskRequestAdditionalReposInnerStartPointAnyOf: CreateTaskRequestAdditionalReposInnerStartPointAnyOf? = null,
        @SerialName("createTaskRequestAdditionalReposInnerStartPointAnyOf1")
        val createTaskRequestAdditionalReposInnerStartPointAnyOf1: CreateTaskRequestAdditionalReposInnerStartPointAnyOf1? = null
) {

    /**
     * Every path that creates an instance runs through here, including deserialize and
     * Builder.build. With both fields null, require throws IllegalArgumentException.
     */
    init {
        require(
            listOfNotNull(
                createTaskRequestAdditionalReposInnerStartPointAnyOf,
                createTaskRequestAdditionalReposInnerStartPointAnyOf1
            ).size > 0
        ) { "At least one variant must be non-null for CreateTaskRequestAdditionalReposInnerStartPoint" }
    }

    /**
     * Works only with kotlinx JSON, because matching a variant means re-decoding a whole
     * JsonElement tree rather than reading fields in sequence.
     */
    object Serializer : KSerializer<CreateTaskRequestAdditionalReposInnerStartPoint> {

        /**
         * Lists both variants as nullable elements under their property names, but serialize and
         * deserialize never encode or decode through these element slots.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor("CreateTaskRequestAdditionalReposInnerStartPoint") {
                element(
                    "createTaskRequestAdditionalReposInnerStartPointAnyOf",
                    CreateTaskRequestAdditionalReposInnerStartPointAnyOf.serializer().nullable.descriptor
                )
                element(
                    "createTaskRequestAdditionalReposInnerStartPointAnyOf1",
                    CreateTaskRequestAdditionalReposInnerStartPointAnyOf1.serializer().nullable.descriptor
                )
            }

        /**
         * Any non-JSON encoder makes error throw IllegalStateException before anything is written.
         */
        override fun serialize(encoder: Encoder, value: CreateTaskRequestAdditionalReposInnerStartPoint) {
            val jsonEncoder =
                encoder as? JsonEncoder ?: error("CreateTaskRequestAdditionalReposInnerStartPoint.Serializer can be used only with JSON format")
            // The variant is turned into a JsonElement with the same Json configuration and
            // written as-is, not nested under the property name given in SerialName.
            value.createTaskRequestAdditionalReposInnerStartPointAnyOf?.let {
                jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(CreateTaskRequestAdditionalReposInnerStartPointAnyOf.serializer(), it))
            }
            value.createTaskRequestAdditionalReposInnerStartPointAnyOf1?.let {
                jsonEncoder.encodeJsonElement(jsonEncoder.json.encodeToJsonElement(CreateTaskRequestAdditionalReposInnerStartPointAnyOf1.serializer(), it))
            }
        }

        /**
         * Tries every variant against the same input instead of stopping at the first match, so
         * overlapping shapes both end up populated.
         */
        override fun deserialize(decoder: Decoder): CreateTaskRequestAdditionalReposInnerStartPoint {
            val jsonDecoder =
                decoder as? JsonDecoder ?: error("CreateTaskRequestAdditionalReposInnerStartPoint.Serializer can be used only with JSON format")
            // The element is read from the stream only once, so both decode attempts below can
            // work on the same in-memory tree.
            val element = jsonDecoder.decodeJsonElement()

            // runCatching turns any decoding exception into null, so a shape mismatch only leaves
            // this field unset and does not abort the whole decode.
            val createTaskRequestAdditionalReposInnerStartPointAnyOf = runCatching {
                jsonDecoder.json.decodeFromJsonElement(CreateTaskRequestAdditionalReposInnerStartPointAnyOf.serializer(), element)
            }.getOrNull()
            val createTaskRequestAdditionalReposInnerStartPointAnyOf1 = runCatching {
                jsonDecoder.json.decodeFromJsonElement(CreateTaskRequestAdditionalReposInnerStartPointAnyOf1.serializer(), element)
            }.getOrNull()

            // When neither variant decoded, this call throws from init, and that exception is what
            // the caller of deserialize receives.
            return CreateTaskRequestAdditionalReposInnerStartPoint(
            createTaskRequestAdditionalReposInnerStartPointAnyOf, 
            createTaskRequestAdditionalReposInnerStartPointAnyOf1
            )
        }
    }

    /**
     * Collects both fields as mutable properties, and build then checks them only once, when the
     * instance is created.
     */
    class Builder() {

        var createTaskRequestAdditionalReposInnerStartPointAnyOf: CreateTaskRequestAdditionalReposInnerStartPointAnyOf? = null
        var createTaskRequestAdditionalReposInnerStartPointAnyOf1: CreateTaskRequestAdditionalReposInnerStartPointAnyOf1? = null

        /**
         * Throws IllegalArgumentException if neither property was assigned a non-null value before
         * this call.
         */
        internal fun build(): CreateTaskRequestAdditionalReposInnerStartPoint =
            CreateTaskRequestAdditionalReposInnerStartPoint(
            createTaskRequestAdditionalReposInnerStartPointAnyOf, 
            createTaskRequestAdditionalReposInnerStartPointAnyOf1
            )

    }

    override fun toString(): String {
        return  "CreateTaskRequestAdditionalReposInnerStartPoint(" +
                "createTaskRequestAdditionalReposInnerStartPointAnyOf=$createTaskRequestAdditionalReposInnerStartPointAnyOf, " +
                "createTaskRequestAdditionalReposInnerStartPointAnyOf1=$createTaskRequestAdditionalReposInnerStartPointAnyOf1" +
                ")"
    }

    /**
     * Compares both variant fields with their own equals, so two instances are equal only when the
     * same variants are set with equal values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTaskRequestAdditionalReposInnerStartPoint) return false
        if (this.createTaskRequestAdditionalReposInnerStartPointAnyOf != other.createTaskRequestAdditionalReposInnerStartPointAnyOf) return false
        if (this.createTaskRequestAdditionalReposInnerStartPointAnyOf1 != other.createTaskRequestAdditionalReposInnerStartPointAnyOf1) return false
        return true
    }

    /**
     * Combines the field hashes, with 0 for null, in the usual way. For example, a first-variant
     * hash of 5 with the second variant null gives 31 * 5 + 0 = 155.
     */
    override fun hashCode(): Int {
        var result = createTaskRequestAdditionalReposInnerStartPointAnyOf?.hashCode() ?: 0
        result = 31 * result + (createTaskRequestAdditionalReposInnerStartPointAnyOf1?.hashCode() ?: 0)
        return result
    }

    companion object {
    }

}
