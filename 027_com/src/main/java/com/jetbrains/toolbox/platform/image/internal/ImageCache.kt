/*
 * Contract for a store that looks up image data by id, stores data URIs under new ids, and fills
 * ids from suspend loaders.
 */
package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.mime.internal.DataUri

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal interface ImageCache {
  fun resolve(imageId: ImageId): ImageData?
  fun cacheImage(dataUri: DataUri): ImageId?
  suspend fun cacheImage(imageId: ImageId, loader: suspend () -> ImageData?): Boolean
}
