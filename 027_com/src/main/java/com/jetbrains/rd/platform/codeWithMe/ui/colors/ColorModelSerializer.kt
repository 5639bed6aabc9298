/*
 * Lets kotlinx.serialization carry protocol colour models as plain strings. serialize writes the
 * colour polymorphically into an rd byte buffer and Base64-encodes the bytes, and deserialize
 * reverses those steps. Both use one context, built once from the IdeRoot registrations.
 */
package com.jetbrains.rd.platform.codeWithMe.ui.colors

import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.ide.model.IdeRoot
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Base64

/**
 * A protocol colour model (any registered AbstractColor: RGB, RGBA, light/dark pairs, colour keys) as RPC carries it: the
 * model's own wire form, with its type id, in Base64.
 */
object ColorModelSerializer : KSerializer<AbstractColor> {
  /**
   * Declared as a primitive string, matching the single string that serialize encodes.
   */
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("com.jetbrains.rd.ide.model.AbstractColor", PrimitiveKind.STRING)

  /**
   * Registering IdeRoot lets readPolymorphic find the concrete colour class from the type id
   * written alongside it.
   */
  private val context = SerializationCtx(Serializers().also { IdeRoot.register(it) })

  override fun serialize(encoder: Encoder, value: AbstractColor) {
    val buffer = ByteArrayBuffer()
    context.serializers.writePolymorphic(context, buffer, value)
    encoder.encodeString(Base64.getEncoder().encodeToString(buffer.getArray()))
  }

  override fun deserialize(decoder: Decoder): AbstractColor {
    // Input that is not valid Base64 makes the decoder throw IllegalArgumentException before any
    // protocol reading starts.
    val buffer = ByteArrayBuffer(Base64.getDecoder().decode(decoder.decodeString()))
    return context.serializers.readPolymorphic(context, buffer, AbstractColor)
  }
}
