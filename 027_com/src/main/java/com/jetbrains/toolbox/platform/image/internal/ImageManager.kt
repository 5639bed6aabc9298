/*
 * Extends the image cache with file conversion and path lookup, and holds a shared, settable
 * instance that the resolve extension reads.
 */
package com.jetbrains.toolbox.platform.image.internal

import java.nio.file.Path

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal interface ImageManager : ImageCache {
  suspend fun convert(imagePath: Path, withMask: Boolean = true): ImageId?
  fun getPathOrNull(imageData: ImageId): Path?

  companion object {
    // Stays null until it is assigned, and until then ImageId.resolve returns null.
    var INSTANCE: ImageManager? = null
  }
}
