/*
 * Helpers that resolve an image id through the shared image manager and map each image type to its
 * file extension.
 */
package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageType
import com.jetbrains.toolbox.platform.mime.internal.FileExtension

/**
 * Returns null when no manager instance has been set.
 */
internal fun ImageId.resolve(): ImageData? = ImageManager.INSTANCE?.resolve(this)
internal val ImageType.fileExt: FileExtension
  get() = when (this) {
    ImageType.SVG -> FileExtension("svg")
    ImageType.PNG -> FileExtension("png")
  }
