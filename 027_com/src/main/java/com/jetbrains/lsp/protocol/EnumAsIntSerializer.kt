/*
 * Provides a kotlinx.serialization serializer for types that travel as JSON integers, mapping them
 * both ways with the toInt and fromInt functions it is given.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Writes an enum as its protocol number; a number that no constant has reads as [default]. */
public open class EnumAsIntSerializer<T>(
    serialName: String,
    private val toInt: (T) -> Int,
    private val fromInt: (Int) -> T?,
    private val default: T,
) : KSerializer<T> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: T) {
        encoder.encodeInt(toInt(value))
    }

    /**
     * Unknown numbers never fail decoding: InlayHintKind, for example, maps 5 to null here and so
     * decodes it as Type.
     */
    override fun deserialize(decoder: Decoder): T = fromInt(decoder.decodeInt()) ?: default
}
