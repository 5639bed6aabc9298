/*
 * Finds a named image resource for the requested theme by calling ResourceReader.readImageData,
 * which tries the themed file before the plain one.
 */
package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageResource
import com.jetbrains.toolbox.platform.image.ImageType
import com.jetbrains.toolbox.platform.resource.ResourceReader

internal data class ThemedImageResource internal constructor(
    private val reader: ResourceReader,
    private val resourceName: String,
    private val imageType: ImageType?,
    private val allowTint: Boolean,
) : ImageResource {
    public override fun readImageData(isDark: Boolean): ImageData? {
        // With no fixed type, SVG is searched first and PNG only if no SVG variant exists, e.g.
        // "icon" with dark gives icon_dark.svg, icon.svg, icon_dark.png, then icon.png.
        return if (imageType == null) {
            reader.readImageData(resourceName, isDark, ImageType.SVG, allowTint)
                ?: reader.readImageData(resourceName, isDark, ImageType.PNG, allowTint)
        } else {
            reader.readImageData(resourceName, isDark, imageType, allowTint)
        }
    }
}
