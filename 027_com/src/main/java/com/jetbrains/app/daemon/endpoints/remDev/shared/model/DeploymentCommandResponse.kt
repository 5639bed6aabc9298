/*
 * Serializes and deserializes DeploymentCommandResponse values as JSON objects whose "type" field
 * picks the concrete class. Decoding reads the whole element, chooses a serializer from the "type"
 * string and decodes that same object with it. Encoding runs the concrete serializer and then adds
 * the "type" field. Both directions need a JSON decoder or encoder and fail with any other format.
 * Unknown exists only as a decoding fallback and is refused when encoding.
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

@Serializable(with = DeploymentCommandResponse.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface DeploymentCommandResponse {
  object Serializer : KSerializer<DeploymentCommandResponse> {
    override val descriptor: SerialDescriptor = PolymorphicSerializer(DeploymentCommandResponse::class).descriptor

    override fun deserialize(decoder: Decoder): DeploymentCommandResponse {
      val jsonDecoder = decoder as? JsonDecoder
                        ?: error("DeploymentCommandResponse.Serializer can be used only with JSON format")
      // The whole element is read first so the discriminator can be inspected before any concrete
      // serializer consumes the input.
      val json = jsonDecoder.decodeJsonElement()
      if (json !is JsonObject) {
        error("DeploymentCommandResponse can be deserialized only from a JSON object")
      }
      val effectiveDeserializer = selectDeserializer(json)
      // Decoding through the decoder's own Json instance keeps its configuration for the concrete
      // subtype.
      return jsonDecoder.json.decodeFromJsonElement(effectiveDeserializer, json)
    }

    // Missing or unrecognized discriminators fall back to Unknown
    private fun selectDeserializer(obj: JsonObject): KSerializer<out DeploymentCommandResponse> {
      // A null or non-primitive "type" also yields Unknown: {"type":{}} fails the cast and gives
      // null, while {"type":"accepted"} selects DeploymentCommandAccepted.
      return when ((obj["type"] as? JsonPrimitive)?.contentOrNull) {
          "accepted" -> DeploymentCommandAccepted.serializer()
        "rejected" -> DeploymentCommandRejected.serializer()
        "not_found" -> DeploymentNotFound.serializer()
        else -> Unknown.serializer()
      }
    }

    override fun serialize(encoder: Encoder, value: DeploymentCommandResponse) {
      val jsonEncoder = encoder as? JsonEncoder
                        ?: error("DeploymentCommandResponse.Serializer can be used only with JSON format")
      when (value) {
          is DeploymentCommandAccepted -> doSerialize(value, DeploymentCommandAccepted.serializer(), "accepted", jsonEncoder)
        is DeploymentNotFound -> doSerialize(value, DeploymentNotFound.serializer(), "not_found", jsonEncoder)
        is DeploymentCommandRejected -> doSerialize(value, DeploymentCommandRejected.serializer(), "rejected", jsonEncoder)
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    private fun <T> doSerialize(
      value: T,
      serializer: KSerializer<T>,
      discriminatorValue: String,
      jsonEncoder: JsonEncoder
    ) {
      // The value is encoded to a tree first so the discriminator can be merged into its fields.
      val obj = jsonEncoder.json.encodeToJsonElement(serializer, value)
      if (obj !is JsonObject) {
        error("${value!!::class} must be serialized to a JSON object")
      }
      jsonEncoder.encodeJsonElement(
        JsonObject(buildMap {
          putAll(obj)
          // This runs after putAll, so the discriminator overwrites any "type" key the concrete
          // serializer emitted.
          put("type", JsonPrimitive(discriminatorValue))
        })
      )
    }
  }

  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : DeploymentCommandResponse
}
