/*
 * Defines the IDE app modes, each carrying the string it is written as. The custom Serializer
 * borrows the String serializer's descriptor, so a mode is encoded as a bare string rather than as
 * an enum.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/*
  Open enum: values not listed here deserialize to unknown_default_open_api.
*/
@Serializable(IntellijAppMode.Serializer::class)
enum class IntellijAppMode(val value: String) {
  @SerialName("monolith")
  monolith("monolith"),
  @SerialName("headless")
  headless("headless"),
  @SerialName("remoteDevHost")
  remoteDevHost("remoteDevHost"),
  @SerialName("frontend")
  frontend("frontend"),
  @SerialName("unknown_default_open_api")
  unknown_default_open_api("unknown_default_open_api");

  object Serializer : KSerializer<IntellijAppMode> {
    private val baseSerializer = String.serializer()
    override val descriptor: SerialDescriptor = baseSerializer.descriptor

    override fun deserialize(decoder: Decoder): IntellijAppMode {
      val value = decoder.decodeSerializableValue(baseSerializer)
      // Matches the decoded string against each entry's value; an unmatched string such as
      // "gateway" becomes unknown_default_open_api, and the original text is lost.
      return IntellijAppMode.entries.find { it.value == value } ?: unknown_default_open_api
    }

    override fun serialize(encoder: Encoder, value: IntellijAppMode) {
      // Writes value, so the fallback entry re-encodes as its own name.
      encoder.encodeSerializableValue(baseSerializer, value.value)
    }

  }
}
