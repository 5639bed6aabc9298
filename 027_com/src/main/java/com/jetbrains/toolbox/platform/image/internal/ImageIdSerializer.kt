/*
 * Serializes an image id as a plain string primitive instead of an object with an id field.
 */
package com.jetbrains.toolbox.platform.image.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal open class ImageIdSerializer : KSerializer<ImageId> {
  override fun serialize(encoder: Encoder, value: ImageId) {
    encoder.encodeString(value.id)
  }

  override fun deserialize(decoder: Decoder): ImageId {
    return ImageId(decoder.decodeString())
  }

  /**
   * The STRING kind lets formats such as JSON write the id as a bare string value.
   */
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("imageId", PrimitiveKind.STRING)
}
