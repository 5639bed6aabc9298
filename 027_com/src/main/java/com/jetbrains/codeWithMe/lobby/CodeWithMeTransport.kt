package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A value of the lobby protocol, written as its name; no caller here names one of its values.
 */
enum class CodeWithMeTransport {
  ;

  companion object {
    class CodeWithMeTransportSerializer : KSerializer<CodeWithMeTransport> {
      override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.jetbrains.codeWithMe.lobby.CodeWithMeTransport", PrimitiveKind.STRING)

      override fun serialize(encoder: Encoder, value: CodeWithMeTransport) = encoder.encodeString(value.name)

      override fun deserialize(decoder: Decoder): CodeWithMeTransport = CodeWithMeTransport.valueOf(decoder.decodeString())
    }
  }
}
