/*
 * Converts an image holding optional light and dark ids to and from a structure with two string
 * fields.
 */
package com.jetbrains.toolbox.platform.image.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IdImageSerializer : KSerializer<Image.IdImage> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Image.idImage") {
    element("light", String.serializer().descriptor)
    element("dark", String.serializer().descriptor)
  }

  override fun serialize(encoder: Encoder, value: Image.IdImage) {
    encoder.beginStructure(descriptor).run {
      // An absent id is written as an empty string, so both fields are always present in the
      // output.
      encodeStringElement(descriptor, 0, value.lightImageId?.id ?: "")
      encodeStringElement(descriptor, 1, value.darkImageId?.id ?: "")
      endStructure(descriptor)
    }
  }

  override fun deserialize(decoder: Decoder): Image.IdImage {
    val dec = decoder.beginStructure(descriptor)

    var lightImageId: ImageId? = null
    var darkImageId: ImageId? = null

    // Fields may arrive in any order, and a field that never arrives leaves its id null.
    while (true) {
      when (val idx = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break
        0 -> dec.decodeStringElement(descriptor, 0).let {
          // An empty string maps back to null, which undoes the encoding of an absent id; for
          // example, light "" and dark "x" give only a dark id.
          lightImageId = it.takeIf { it.isNotEmpty() }?.let(::ImageId)
        }
        1 -> dec.decodeStringElement(descriptor, 1).let {
          darkImageId = it.takeIf { it.isNotEmpty() }?.let(::ImageId)
        }
        else -> throw SerializationException("Unknown index $idx")
      }
    }

    dec.endStructure(descriptor)
    // The cast throws if image() returns a different kind of Image for these ids.
    return image(lightImageId, darkImageId) as Image.IdImage
  }
}
