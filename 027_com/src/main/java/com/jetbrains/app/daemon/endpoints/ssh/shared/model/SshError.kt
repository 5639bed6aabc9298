/*
 * Converts SshError values to and from JSON objects that carry an "errorType" field as a tag.
 * Deserialization reads that field's string, picks a subtype serializer from it and decodes the
 * whole object with that serializer. Serialization encodes the value with its subtype serializer
 * and then writes the tag into the result. Both directions fail outside the JSON format.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable(SshError.Serializer::class)
@JsonClassDiscriminator("errorType")
sealed interface SshError {
  /**
   * Fallback for input whose tag is missing, not a string primitive, or unrecognized; serialize
   * refuses to write it.
   */
  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : SshError

  object Serializer : KSerializer<SshError> {
    override val descriptor = PolymorphicSerializer(SshError::class).descriptor

    private fun selectDeserializer(obj: JsonObject): KSerializer<out SshError> {
      // A JSON null, a nested object or an absent key all yield null here and so fall to Unknown.
      return when ((obj["errorType"] as? JsonPrimitive)?.contentOrNull) {
        "executable" -> SshExecutableError.serializer()
        "dynamic_port_forwarding" -> SshDynamicPortForwardingError.serializer()
        "executable_missing" -> SshExecutableMissingError.serializer()
        "config_dump" -> SshConfigDumpError.serializer()
        "generic" -> GenericSshError.serializer()
        else -> SshError.Unknown.serializer()
      }
    }

    override fun deserialize(decoder: Decoder): SshError {
      val jsonDecoder = decoder as? JsonDecoder
                        ?: error("SshError.Serializer can be used only with JSON format")
      // Arrays and primitives are rejected with IllegalStateException before any tag lookup.
      val obj = jsonDecoder.decodeJsonElement() as? JsonObject ?: error("SshError can be deserialized only from a JSON object")
      val deserializer = selectDeserializer(obj)
      @Suppress("UNCHECKED_CAST") val strategy = deserializer as DeserializationStrategy<SshError>
      // The tag key stays in obj and is passed to the subtype serializer along with the payload.
      return jsonDecoder.json.decodeFromJsonElement(strategy, obj)
    }

    override fun serialize(encoder: Encoder, value: SshError) {
      val jsonEncoder = encoder as? JsonEncoder
                        ?: error("SshError.Serializer can be used only with JSON format")
      // This when is exhaustive over the sealed hierarchy, so a new subtype fails to compile until
      // it gets a branch and tag here.
      return when (value) {
        is SshExecutableError -> doSerialize<SshExecutableError>(value, jsonEncoder, SshExecutableError.serializer(), "executable")
        is SshDynamicPortForwardingError -> doSerialize<SshDynamicPortForwardingError>(value, jsonEncoder, SshDynamicPortForwardingError.serializer(), "dynamic_port_forwarding")
        is SshExecutableMissingError -> doSerialize<SshExecutableMissingError>(value, jsonEncoder, SshExecutableMissingError.serializer(), "executable_missing")
        is SshConfigDumpError -> doSerialize<SshConfigDumpError>(value, jsonEncoder, SshConfigDumpError.serializer(), "config_dump")
        is GenericSshError -> doSerialize<GenericSshError>(value, jsonEncoder, GenericSshError.serializer(), "generic")
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    private fun <T : SshError> doSerialize(value: SshError, jsonEncoder: JsonEncoder, serializer: KSerializer<T>, discriminatorValue: String) {
      @Suppress("UNCHECKED_CAST") val strategy = serializer as SerializationStrategy<SshError>
      // Non-object encodings are rejected because the tag can only be added as a field.
      val element = jsonEncoder.json.encodeToJsonElement(strategy, value) as? JsonObject ?: error("${value::class} must be serialized to a JSON object")
      val map = element.toMutableMap()
      // Overwrites any errorType the subtype itself emitted, e.g. SshExecutableError("m", "p")
      // becomes {"message":"m","path":"p","errorType":"executable"}.
      map["errorType"] = JsonPrimitive(discriminatorValue)
      jsonEncoder.encodeJsonElement(JsonObject(map))
    }
  }

}
