/*
 * Reads and writes command execution responses as JSON objects tagged by a "type" field, handing
 * each value to the serializer of its concrete subtype. On reading, the whole element is decoded
 * first. The "type" string then picks the success, error or fallback serializer, and that
 * serializer decodes the same object. On writing, the subtype serializer builds an object and the
 * tag is added before it is emitted. Only JSON encoders and decoders are accepted, and the
 * fallback can be read but never written.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Represents the result of executing an SSH command.
 *
 * This is a sealed interface hierarchy that models all possible outcomes of command execution,
 * allowing for type-safe exhaustive when-expressions to handle all cases.
 *
 */
@Serializable(with = ExecuteCommandResponse.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface ExecuteCommandResponse {

    /**
     * Fallback for unrecognized discriminator values; must never be sent over the API.
     */
    @Serializable
    @SerialName("unknown_api_sealed_value")
    object Unknown : ExecuteCommandResponse

    object Serializer : KSerializer<ExecuteCommandResponse> {
        /**
         * The descriptor is taken from the polymorphic serializer, so schema consumers see a
         * polymorphic type, while the actual encoding runs through the custom methods below.
         */
        override val descriptor: SerialDescriptor = PolymorphicSerializer(ExecuteCommandResponse::class).descriptor

        override fun deserialize(decoder: Decoder): ExecuteCommandResponse {
            val jsonDecoder = decoder as? JsonDecoder ?: error("ExecuteCommandResponse.Serializer can be used only with JSON format")
            // Decoding the element whole lets the tag be inspected before any subtype decoding
            // starts; arrays and primitives fail here.
            val obj = jsonDecoder.decodeJsonElement() as? JsonObject
                ?: error("ExecuteCommandResponse can be deserialized only from a JSON object")
            // The cast is needed because selectDeserializer returns an out-projected serializer.
            @Suppress("UNCHECKED_CAST")
            val actualSerializer = selectDeserializer(obj) as KSerializer<ExecuteCommandResponse>
            return jsonDecoder.json.decodeFromJsonElement(actualSerializer, obj)
        }

        private fun selectDeserializer(obj: JsonObject): KSerializer<out ExecuteCommandResponse> {
            // A missing "type" key, a non-primitive value or JSON null all give null, which falls
            // through to the else branch.
            val discriminatorValue = (obj["type"] as? JsonPrimitive)?.contentOrNull
            // For example, {"type":"error"} selects the error serializer, while {"type":"pending"}
            // yields Unknown rather than throwing.
            return when (discriminatorValue) {
                "success" -> ExecuteCommandSuccess.serializer()
                "error" -> ExecuteCommandError.serializer()
                else -> Unknown.serializer()
            }
        }

        override fun serialize(encoder: Encoder, value: ExecuteCommandResponse) {
            val jsonEncoder = encoder as? JsonEncoder ?: error("ExecuteCommandResponse.Serializer can be used only with JSON format")
            // Unknown is rejected here, so the fallback value is never written to the output.
            when (value) {
                is ExecuteCommandSuccess -> doSerialize(value, ExecuteCommandSuccess.serializer(), "success", jsonEncoder)
                is ExecuteCommandError -> doSerialize(value, ExecuteCommandError.serializer(), "error", jsonEncoder)
                is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
            }
        }

        /**
         * The subtype must encode to a JSON object; otherwise there is no place to add the tag.
         */
        private fun <T : Any> doSerialize(value: T, serializer: KSerializer<T>, discriminatorValue: String, jsonEncoder: JsonEncoder) {
            val element = jsonEncoder.json.encodeToJsonElement(serializer, value) as? JsonObject
                ?: error("${value::class} must be serialized to a JSON object")
            val result = element.toMutableMap()
            // Assigning after the copy means any "type" key the subtype wrote is overwritten by
            // the discriminator.
            result["type"] = JsonPrimitive(discriminatorValue)
            jsonEncoder.encodeJsonElement(JsonObject(result))
        }
    }

}
