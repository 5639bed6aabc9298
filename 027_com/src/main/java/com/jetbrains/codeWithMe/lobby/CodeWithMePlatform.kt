/*
 * Carries CodeWithMePlatform values as the plain string of a constant's name and reads them back
 * by that name. The enum itself declares no constants.
 */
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
enum class CodeWithMePlatform {
  ;

  companion object {
    @Deprecated("Kept for the lobby messages that still name it")
    class CodeWithMePlatformSerializer : KSerializer<CodeWithMePlatform> {
      /**
       * A primitive STRING descriptor makes formats write the value as a bare string, and the
       * serial name is the enum's full class name.
       */
      override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.jetbrains.codeWithMe.lobby.CodeWithMePlatform", PrimitiveKind.STRING)

      override fun serialize(encoder: Encoder, value: CodeWithMePlatform) = encoder.encodeString(value.name)

      override fun deserialize(decoder: Decoder): CodeWithMePlatform = CodeWithMePlatform.valueOf(decoder.decodeString())
    }
  }
}
