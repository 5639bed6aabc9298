/*
 * Converts deploy responses to and from JSON objects whose "type" field names the variant.
 * Encoding adds "success" or "error" to the variant's own fields. Decoding reads that field to
 * choose which variant serializer parses the whole object. A missing, null or unrecognised type
 * yields the Unknown object instead of an error, while encoding Unknown is refused. Both
 * directions fail for any non-JSON format.
 */
package com.jetbrains.app.daemon.endpoints.ijent.shared.model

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

@Serializable(with = IjentDeployResponse.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface IjentDeployResponse {
  // Writes and reads the "type" discriminator by hand; unrecognised types become Unknown
  object Serializer : KSerializer<IjentDeployResponse> {
    /**
     * The descriptor is taken from the polymorphic serializer for the interface, but encoding and
     * decoding go through the methods below.
     */
    override val descriptor: SerialDescriptor = PolymorphicSerializer(IjentDeployResponse::class).descriptor

    override fun serialize(encoder: Encoder, value: IjentDeployResponse) {
      val jsonEncoder = (encoder as? JsonEncoder)
                        ?: error("IjentDeployResponse.Serializer can be used only with JSON format")

      when (value) {
        is IjentDeploySuccess -> doSerialize(value, IjentDeploySuccess.serializer(), "success", jsonEncoder)
        is IjentDeployError -> doSerialize(value, IjentDeployError.serializer(), "error", jsonEncoder)
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    private fun <T : Any> doSerialize(value: T, serializer: KSerializer<T>, discriminatorValue: String, jsonEncoder: JsonEncoder) {
      // Uses the encoder's own Json instance so its configuration applies; the result must be an
      // object so that a field can be added to it.
      val element = jsonEncoder.json.encodeToJsonElement(serializer, value)
      val obj = element as? JsonObject
                ?: error("${value::class} must be serialized to a JSON object")
      val map = obj.toMutableMap()
      // Overwrites any "type" key the variant produced; toMutableMap keeps insertion order, so
      // sessionId "a" becomes {"sessionId":"a","type":"success"}.
      map["type"] = JsonPrimitive(discriminatorValue)
      jsonEncoder.encodeJsonElement(JsonObject(map))
    }

    override fun deserialize(decoder: Decoder): IjentDeployResponse {
      val jsonDecoder = (decoder as? JsonDecoder)
                        ?: error("IjentDeployResponse.Serializer can be used only with JSON format")
      // The whole element is read first so the discriminator can be checked, then the same object,
      // "type" included, goes to the chosen serializer.
      val element = jsonDecoder.decodeJsonElement()
      val obj = element as? JsonObject
                ?: error("IjentDeployResponse can be deserialized only from a JSON object")
      val actualSerializer: KSerializer<out IjentDeployResponse> = selectDeserializer(obj)
      return jsonDecoder.json.decodeFromJsonElement(actualSerializer, obj)
    }

    private fun selectDeserializer(obj: JsonObject): KSerializer<out IjentDeployResponse> {
      // {"type":"error",...} selects the error serializer, while {"type":"other"} or an object
      // without "type" selects Unknown.
      return when ((obj["type"] as? JsonPrimitive)?.contentOrNull) {
        "success" -> IjentDeploySuccess.serializer()
        "error" -> IjentDeployError.serializer()
        else -> Unknown.serializer()
      }
    }
  }

  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : IjentDeployResponse
}
