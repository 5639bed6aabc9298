/*
 * Maps a DataUri to and from a single string primitive, so its serialized form is the raw URI text
 * rather than an object with a value field.
 */
package com.jetbrains.toolbox.platform.mime.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DataUriSerializer : KSerializer<DataUri> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("DataUri", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DataUri) {
        encoder.encodeString(value.value)
    }

    /**
     * The decoded string is not checked here, so a malformed URI only fails later, when toRawData
     * returns null.
     */
    override fun deserialize(decoder: Decoder): DataUri {
        return DataUri(decoder.decodeString())
    }
}
