/*
 * Describes why a deployment session failed to start, with a custom JSON serializer keyed on a
 * "code" field. Serializing encodes the concrete variant with its own serializer and then adds
 * "code". Deserializing reads the whole object and picks the variant serializer from "code".
 * Unrecognised codes decode to Unknown, which is refused on output.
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

/**
 * Provides details about why starting a deployment session failed.
 */
@Serializable(with = StartDeploymentFailure.Serializer::class)
@JsonClassDiscriminator(discriminator = "code")
public sealed interface StartDeploymentFailure {
  /**
   * Picks the variant by the "code" discriminator; works only with the JSON format.
   */
  public object Serializer : KSerializer<StartDeploymentFailure> {
    /**
     * Reuses the polymorphic descriptor for this interface, so the reported shape is a sealed
     * polymorphic type even though encoding is done by hand.
     */
    override val descriptor: SerialDescriptor = PolymorphicSerializer(StartDeploymentFailure::class).descriptor

    override fun serialize(encoder: Encoder, `value`: StartDeploymentFailure) {
      // The cast is needed because the code field is added to a JsonElement tree, which only a
      // JsonEncoder can write.
      val jsonOutput = encoder as? JsonEncoder ?: error("StartDeploymentFailure.Serializer can be used only with JSON format")
      // Each known variant maps to a fixed code string, and Unknown throws because it has no code
      // to send.
      when (value) {
        is DeploymentWorkspaceNotFound -> doSerialize(DeploymentWorkspaceNotFound.serializer(),
            "workspace_not_found", value, jsonOutput)
        is DeploymentConnectionNotFound -> doSerialize(DeploymentConnectionNotFound.serializer(),
            "connection_not_found", value, jsonOutput)
        is DeploymentStartUnclassified -> doSerialize(DeploymentStartUnclassified.serializer(),
            "unclassified", value, jsonOutput)
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    override fun deserialize(decoder: Decoder): StartDeploymentFailure {
      val jsonInput = decoder as? JsonDecoder ?: error("StartDeploymentFailure.Serializer can be used only with JSON format")
      // The whole element is read first, since the variant cannot be chosen until "code" is known.
      val jsonElement = jsonInput.decodeJsonElement()
      val jsonObject = jsonElement as? JsonObject ?: error("StartDeploymentFailure can be deserialized only from a JSON object")
      val deserializer = selectDeserializer(jsonObject)
      // The chosen serializer receives the same object, still holding its "code" key.
      return jsonInput.json.decodeFromJsonElement(deserializer, jsonObject)
    }

    private fun selectDeserializer(jsonObject: JsonObject): KSerializer<out StartDeploymentFailure> {
      // A missing key, a JSON null or a non-primitive value gives null here and falls through to
      // Unknown; {"code":"unclassified"} selects DeploymentStartUnclassified.
      val discriminatorValue = (jsonObject["code"] as? JsonPrimitive)?.contentOrNull
      return when (discriminatorValue) {
        "workspace_not_found" -> DeploymentWorkspaceNotFound.serializer()
        "connection_not_found" -> DeploymentConnectionNotFound.serializer()
        "unclassified" -> DeploymentStartUnclassified.serializer()
        else -> Unknown.serializer()
      }
    }

    private fun <T : Any> doSerialize(
      serializer: KSerializer<T>,
      discriminatorValue: String,
      `value`: T,
      encoder: JsonEncoder,
    ) {
      val serializedJson = encoder.json.encodeToJsonElement(serializer, value)
      val serializedJsonObject = serializedJson as? JsonObject ?: error("${value::class} must be serialized to a JSON object")
      val updatedJsonObject = serializedJsonObject.toMutableMap().apply {
        // This is set after encoding, so it replaces any "code" the variant serializer wrote.
        this["code"] = JsonPrimitive(discriminatorValue)
      }
      encoder.encodeJsonElement(JsonObject(updatedJsonObject))
    }
  }

  /**
   * An unknown value of [StartDeploymentFailure] that is not supported by the current version of the client.
   */
  @Serializable
  @SerialName("unknown_api_sealed_value")
  public object Unknown : StartDeploymentFailure
}
