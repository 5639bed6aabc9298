package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageType

/** The bytes of an image, their format, and whether the theme may tint it. */
public class ImageData(
  public val bytes: ByteArray,
  public val type: ImageType,
  public val allowTint: Boolean,
) {
  override fun equals(other: Any?): Boolean =
    other is ImageData && bytes.contentEquals(other.bytes) && type == other.type && allowTint == other.allowTint

  override fun hashCode(): Int = (bytes.contentHashCode() * 31 + type.hashCode()) * 31 + allowTint.hashCode()
}
