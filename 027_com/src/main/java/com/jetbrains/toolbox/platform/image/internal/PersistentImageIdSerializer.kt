/*
 * Serializes and deserializes ImageId values through the inherited ImageIdSerializer logic, and
 * also reports every id it handles to the shared trackedImageIds channel so that other code can
 * collect them.
 */
package com.jetbrains.toolbox.platform.image.internal

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.jetbrains.annotations.ApiStatus

/**
 * A specialization of [ImageIdSerializer] for which resources will be reported by [trackedImageIds].
 */
@ApiStatus.Internal
public class PersistentImageIdSerializer : ImageIdSerializer() {
    override fun serialize(encoder: Encoder, value: ImageId) {
        super.serialize(encoder, value)
        // The id is only sent after super.serialize returns, so an encode that throws reports
        // nothing.
        trackedImageIds.trySend(value)
    }

    override fun deserialize(decoder: Decoder): ImageId {
        val id = super.deserialize(decoder)
        trackedImageIds.trySend(id)
        return id
    }
}
