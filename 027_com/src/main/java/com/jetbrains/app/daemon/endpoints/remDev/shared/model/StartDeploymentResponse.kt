/*
 * Converts StartDeploymentResponse values to and from JSON objects whose "type" field names the
 * variant. Decoding reads the whole element as a JsonObject, picks a subtype serializer from
 * "type", then decodes that same object with it. Encoding runs the subtype serializer first and
 * then writes "type" into the resulting object. Only JSON decoders and encoders are accepted; any
 * other format fails with an error.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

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

@Serializable(with = StartDeploymentResponse.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface StartDeploymentResponse {

    object Serializer : KSerializer<StartDeploymentResponse> {
        /**
         * The descriptor is borrowed from the polymorphic serializer, while the actual reading and
         * writing is done by hand below.
         */
        override val descriptor: SerialDescriptor = PolymorphicSerializer(StartDeploymentResponse::class).descriptor
        override fun deserialize(decoder: Decoder): StartDeploymentResponse {
            val jsonDecoder = decoder as? JsonDecoder ?: error("StartDeploymentResponse.Serializer can be used only with JSON format")
            val obj = jsonDecoder.decodeJsonElement() as? JsonObject ?: error("StartDeploymentResponse can be deserialized only from a JSON object")
            val actualSerializer: KSerializer<out StartDeploymentResponse> = selectDeserializer(obj)
            return jsonDecoder.json.decodeFromJsonElement(actualSerializer, obj)
        }

        private fun selectDeserializer(obj: JsonObject): KSerializer<out StartDeploymentResponse> {
            // A missing "type", a JSON null or a non-primitive value gives null here, so it falls
            // to the else branch. For example, {"type":"pending"} selects Unknown's serializer
            // instead of failing.
            val discriminatorValue = (obj["type"] as? JsonPrimitive)?.contentOrNull
            return when (discriminatorValue) {
                "success" -> StartDeploymentSuccess.serializer()
                "error" -> StartDeploymentError.serializer()
                else -> Unknown.serializer()
            }
        }

        override fun serialize(encoder: Encoder, value: StartDeploymentResponse) {
            val jsonEncoder = encoder as? JsonEncoder ?: error("StartDeploymentResponse.Serializer can be used only with JSON format")
            when (value) {
                is StartDeploymentSuccess -> doSerialize(value, StartDeploymentSuccess.serializer(), "success", jsonEncoder)
                is StartDeploymentError -> doSerialize(value, StartDeploymentError.serializer(), "error", jsonEncoder)
                is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
            }
        }

        private fun <T> doSerialize(value: T, serializer: KSerializer<T>, discriminatorValue: String, jsonEncoder: JsonEncoder) {
            val obj = jsonEncoder.json.encodeToJsonElement(serializer, value) as? JsonObject
                ?: error("${value!!::class} must be serialized to a JSON object")
            // The map is copied so "type" can be added. Setting it after encoding replaces any
            // "type" key the subtype serializer wrote itself.
            val map = obj.toMutableMap()
            map["type"] = JsonPrimitive(discriminatorValue)
            jsonEncoder.encodeJsonElement(JsonObject(map))
        }
    }

    // Fallback for discriminator values that are not recognized
    @Serializable
    @SerialName("unknown_api_sealed_value")
    object Unknown : StartDeploymentResponse
}
