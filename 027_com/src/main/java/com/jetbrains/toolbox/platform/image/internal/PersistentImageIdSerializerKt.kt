package com.jetbrains.toolbox.platform.image.internal

import kotlinx.coroutines.channels.Channel
import org.jetbrains.annotations.ApiStatus

/**
 * When the [PersistentImageIdSerializer] is used during serialization or deserialization, all [ImageId] values will be reported in this channel.
 */
@ApiStatus.Internal
public val trackedImageIds: Channel<ImageId> = Channel<ImageId>(Channel.UNLIMITED)
