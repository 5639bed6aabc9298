/*
 * Maps the fallback mode to and from a bare JSON-style string through a hand-written serializer
 * that matches each constant's value field. Decoding never fails on an unmatched string, and
 * encoding writes the value field back out.
 */
package com.jetbrains.jcp.agent.spawner.tasks.mpp.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = TaskSessionSpecEnvironmentConfigFallbackMode.Serializer::class)
enum class TaskSessionSpecEnvironmentConfigFallbackMode(
    val value: String
) {
      @SerialName("DEFAULT") DEFAULT("DEFAULT"),
      @SerialName("PERSONAL_REPOSITORY_FALLBACK") PERSONAL_REPOSITORY_FALLBACK("PERSONAL_REPOSITORY_FALLBACK"),
      @SerialName("unknown_default_open_api") unknown_default_open_api("unknown_default_open_api");

  object Serializer : KSerializer<TaskSessionSpecEnvironmentConfigFallbackMode> {

    private val baseSerializer = String.serializer()

    /**
     * Reusing the String descriptor makes formats treat this enum as a primitive string, not an
     * enum kind.
     */
    override val descriptor: SerialDescriptor = baseSerializer.descriptor

    // Unrecognised values fall back to unknown_default_open_api instead of failing.
    override fun deserialize(decoder: Decoder): TaskSessionSpecEnvironmentConfigFallbackMode {
      val stringValue = decoder.decodeSerializableValue(baseSerializer)
      // Matching is exact and case-sensitive, so "default" does not match DEFAULT and decodes to
      // unknown_default_open_api.
      return entries.firstOrNull { it.value == stringValue } ?: unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: TaskSessionSpecEnvironmentConfigFallbackMode) {
      // A value that fell back re-encodes as "unknown_default_open_api", so the string that was
      // first received is lost.
      encoder.encodeSerializableValue(baseSerializer, value.value)
    }
  }
}
