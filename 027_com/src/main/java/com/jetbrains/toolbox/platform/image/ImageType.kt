package com.jetbrains.toolbox.platform.image

/** The formats an image resource comes in. */
public enum class ImageType {
  SVG,
  PNG
}
