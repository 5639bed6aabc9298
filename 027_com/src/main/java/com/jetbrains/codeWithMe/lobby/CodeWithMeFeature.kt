/*
 * Carries CodeWithMeFeature values as the plain string of a constant's name and reads them back by
 * that name. The enum itself declares no constants.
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
enum class CodeWithMeFeature {
  ;

  companion object {
    @Deprecated("Kept for the lobby messages that still name it")
    class CodeWithMeFeatureSerializer : KSerializer<CodeWithMeFeature> {
      override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.jetbrains.codeWithMe.lobby.CodeWithMeFeature", PrimitiveKind.STRING)

      override fun serialize(encoder: Encoder, value: CodeWithMeFeature) = encoder.encodeString(value.name)

      /**
       * valueOf throws IllegalArgumentException when the decoded text names no constant, so
       * renaming a constant breaks peers that still send the old name.
       */
      override fun deserialize(decoder: Decoder): CodeWithMeFeature = CodeWithMeFeature.valueOf(decoder.decodeString())
    }
  }
}
