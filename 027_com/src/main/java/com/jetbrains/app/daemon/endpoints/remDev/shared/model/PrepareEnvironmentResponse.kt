/*
 * Reads and writes prepare-environment responses as JSON objects whose "type" field selects the
 * variant: "success" or "error", with any other or missing tag decoding to Unknown. Decoding
 * parses the whole element first, inspects the tag, then hands the same object to the chosen
 * concrete serializer. Encoding runs the concrete serializer first and then writes the tag into
 * its output object. Both directions reject formats other than JSON, and Unknown can be read but
 * never written.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@OptIn(ExperimentalSerializationApi::class)
@Serializable(with = PrepareEnvironmentResponse.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface PrepareEnvironmentResponse {
    private object Serializer : KSerializer<PrepareEnvironmentResponse> {
        /**
         * Reuses the interface's polymorphic descriptor, while the actual encoding and decoding
         * below work directly on JSON elements.
         */
        override val descriptor = PolymorphicSerializer(PrepareEnvironmentResponse::class).descriptor

        override fun deserialize(decoder: Decoder): PrepareEnvironmentResponse {
            decoder as? JsonDecoder ?: error("PrepareEnvironmentResponse.Serializer can be used only with JSON format")
            // The object must be decoded whole before a serializer is chosen, because the tag can
            // appear among the object's keys in any position.
            val objectToDeserialize = decoder.decodeJsonElement() as? JsonObject
                ?: error("PrepareEnvironmentResponse can be deserialized only from a JSON object")
            val actualSerializer = selectDeserializer(objectToDeserialize)
            return decoder
                .json
                .decodeFromJsonElement(actualSerializer, objectToDeserialize)
        }

        private fun selectDeserializer(obj: JsonObject): KSerializer<out PrepareEnvironmentResponse> {
            // A missing, non-primitive or JSON-null type yields null here and falls to Unknown;
            // for example, {"type":"pending"} decodes as Unknown.
            return when ((obj["type"] as? JsonPrimitive)?.contentOrNull) {
                "success" -> PrepareEnvironmentSuccess.serializer()
                "error" -> PrepareEnvironmentError.serializer()
                else -> PrepareEnvironmentResponse.Unknown.serializer()
            }
        }

        override fun serialize(encoder: Encoder, value: PrepareEnvironmentResponse) {
            encoder as? JsonEncoder ?: error("PrepareEnvironmentResponse.Serializer can be used only with JSON format")
            // Unknown only stands for unrecognized input, so trying to send it throws instead of
            // writing a tag.
            when (value) {
                is PrepareEnvironmentSuccess -> doSerialize(value, PrepareEnvironmentSuccess.serializer(), "success", encoder)
                is PrepareEnvironmentError -> doSerialize(value, PrepareEnvironmentError.serializer(), "error", encoder)
                is PrepareEnvironmentResponse.Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
            }
        }

        private fun <T : Any> doSerialize(
            value: T,
            actualSerializer: KSerializer<T>,
            polymorphicTag: String,
            encoder: JsonEncoder
        ) {
            val jsonElement = encoder.json.encodeToJsonElement(actualSerializer, value)
            jsonElement as? JsonObject ?: error("${value::class} must be serialized to a JSON object")

            val objectMap = jsonElement.toMutableMap()
            // Setting the tag after encoding overwrites any "type" key the concrete serializer
            // produced, so the tag on the wire always matches the branch chosen in serialize.
            objectMap["type"] = JsonPrimitive(polymorphicTag)
            encoder.encodeJsonElement(JsonObject(objectMap))
        }
    }

    /**
     * Decoding target for any tag that selectDeserializer does not recognize.
     */
    @Serializable
    @SerialName("unknown_api_sealed_value")
    object Unknown : PrepareEnvironmentResponse
}
