/*
 * Picks the concrete deployment target for a JSON payload from its "type" field. Decoding reads
 * the whole object, chooses a serializer from the tag and decodes that same object with it.
 * Encoding serializes the value with its subtype serializer and then adds the tag. Both directions
 * work only with a JSON format and throw otherwise.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

@Serializable(with= DeploymentTarget.Serializer::class)
@JsonClassDiscriminator("type")
sealed interface DeploymentTarget {
  object Serializer: KSerializer<DeploymentTarget> {
    /**
     * Reuses the polymorphic descriptor of DeploymentTarget, while the actual reading and writing
     * are done by hand below.
     */
    override val descriptor: SerialDescriptor = PolymorphicSerializer(DeploymentTarget::class).descriptor

    override fun deserialize(decoder: Decoder): DeploymentTarget {
      val jsonDecoder = decoder as? JsonDecoder
                        ?: throw IllegalStateException("DeploymentTarget.Serializer can be used only with JSON format")
      val json = jsonDecoder.decodeJsonElement() as? JsonObject
                 ?: throw IllegalStateException("DeploymentTarget can be deserialized only from a JSON object")
      val actualSerializer = selectDeserializer(json)
      @Suppress("UNCHECKED_CAST")
      return jsonDecoder.json.decodeFromJsonElement(actualSerializer as DeserializationStrategy<DeploymentTarget>, json)
    }

    private fun selectDeserializer(json: JsonObject): KSerializer<out DeploymentTarget> {
      // A missing, non-primitive or null tag gives null and, like any unrecognised string, selects
      // Unknown; for example {"type":"ssh"} selects the SSH serializer.
      val value = (json["type"] as? JsonPrimitive)?.contentOrNull
      return when(value) {
        "ssh" -> SshDeploymentTarget.serializer()
        "workspace" -> WorkspaceDeploymentTarget.serializer()
        else -> Unknown.serializer()
      }
    }

    override fun serialize(encoder: Encoder, value: DeploymentTarget) {
      val jsonEncoder = encoder as? JsonEncoder
                        ?: throw IllegalStateException("DeploymentTarget.Serializer can be used only with JSON format")
      when (value) {
        is SshDeploymentTarget -> doSerialize(value, SshDeploymentTarget.serializer(), "ssh", jsonEncoder)
        is WorkspaceDeploymentTarget -> doSerialize(value, WorkspaceDeploymentTarget.serializer(), "workspace", jsonEncoder)
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    private fun <T: Any> doSerialize(value: T, serializer: KSerializer<T>, type: String, encoder: JsonEncoder) {
      val src = encoder.json.encodeToJsonElement(serializer, value) as? JsonObject
                ?: throw IllegalStateException("${value::class} must be serialized to a JSON object")
      val result: MutableMap<String, JsonElement> = src.toMutableMap()
      // This is set after copying, so it overwrites any "type" key the subtype produced and the
      // tag always matches the branch, e.g. "workspace".
      result["type"] = JsonPrimitive(type)
      encoder.encodeJsonElement(JsonObject(result))
    }
  }


  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : DeploymentTarget
}
