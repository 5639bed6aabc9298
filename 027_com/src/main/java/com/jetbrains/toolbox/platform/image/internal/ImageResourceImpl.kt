/*
 * An image resource that reads its data through a resource reader at a fixed path and passes along
 * whether tinting is allowed.
 */
package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageResource
import com.jetbrains.toolbox.platform.resource.ResourceReader

data class ImageResourceImpl internal constructor(
  private val reader: ResourceReader,
  private val resourcePath: String,
  private val allowTint: Boolean,
) : ImageResource {
  override fun readImageData(isDark: Boolean): ImageData? {
    return reader.readImageData(resourcePath, allowTint)
  }
}
