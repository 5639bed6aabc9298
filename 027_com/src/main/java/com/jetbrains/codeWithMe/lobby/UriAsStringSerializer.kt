/*
 * Lets kotlinx.serialization carry java.net.URI fields as plain strings, so a URI round-trips
 * through its text form.
 */
package com.jetbrains.codeWithMe.lobby

import java.net.URI
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a [URI] as its string and reads it back with [URI.create].
 */
object UriAsStringSerializer : KSerializer<URI> {
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)

  override fun serialize(encoder: Encoder, value: URI) = encoder.encodeString(value.toString())

  /**
   * URI.create throws IllegalArgumentException when the decoded text is not valid URI syntax, so a
   * malformed value fails the whole decode.
   */
  override fun deserialize(decoder: Decoder): URI = URI.create(decoder.decodeString())
}
