package com.jetbrains.toolbox.platform.image

import com.jetbrains.toolbox.platform.image.internal.ImageData

/** An image read from resources, in its light or dark variant. */
public interface ImageResource {
  public fun readImageData(isDark: Boolean): ImageData?
}
