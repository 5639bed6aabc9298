package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageType
import com.jetbrains.toolbox.platform.resource.ResourceReader
import org.jetbrains.annotations.ApiStatus

/**
 * Reads an image of the given [type] with the given name.
 * Tries to load the themed variant first, if not found - the unthemed variant.
 * If neither variant exists, `null` is returned.
 *
 * @param resourceName the name of the image resource to read.
 *      Could be themed, e.g. `"my/image"`, image variants for [ImageType.SVG] will be:
 *      - `"my/image_dark.svg"` if [isDark] is `true`
 *      - `"my/image_light.svg"` if [isDark] is `false`
 *      - `"my/image.svg"` if the themed variant is not found
 * @param isDark theme of the image to read.
 * @param type the image type of the resource file.
 * @param allowTint whether image is allowed to be tinted to match themes or not
 *
 * @return a resource image for the first found variant, or `null` if no image variant is found.
 * Inner properties are
 * - [ImageData.bytes]: the image bytes, could be svg data or image data for [ImageType.PNG]
 */
@ApiStatus.Internal
public fun ResourceReader.readImageData(
    resourceName: String,
    isDark: Boolean,
    type: ImageType,
    allowTint: Boolean
): ImageData? {
    // Only this theme's file and the plain file are tried, never the other theme's. A dark-only
    // image read with isDark false gives null unless the plain file exists.
    val bytes = readBytes(resourceName + isDark.themeSuffix() + type.fileExt.dotted)
        ?: readBytes(resourceName + type.fileExt.dotted)
        ?: return null
    return ImageData(bytes, type, allowTint)
}

/**
 * The theme always adds a suffix, so the plain name is reachable only through the fallback read.
 */
private fun Boolean.themeSuffix(): String = if (this) {
    "_dark"
} else {
    "_light"
}

/**
 * Suffix matching is case-sensitive, so "icon.PNG" throws instead of being read.
 */
private fun imageDataType(resourcePath: String): ImageType = when {
    resourcePath.endsWith(".svg") -> ImageType.SVG
    resourcePath.endsWith(".png") -> ImageType.PNG
    else -> throw IllegalArgumentException("Unknown resource type by $resourcePath")
}

/**
 * Reads an image from the resource file.
 * The file type is determined automatically by the extension of the file name.
 * Therefore file name is required to have a suffix of ".svg" for
 * SVG images or ".png" for PNG images.
 *
 * @param resourcePath the file name of the resource image file, e.g. "my/image.svg".
 * @param allowTint whether image is allowed to be tinted to match themes or not
 *
 * @return a resource image file for the file or `null` if resource cannot be read
 */
@ApiStatus.Internal
public fun ResourceReader.readImageData(
    resourcePath: String,
    allowTint: Boolean
): ImageData? {
    // The type is resolved before reading, so an unknown extension throws even when the resource
    // does not exist, rather than returning null.
    val type = imageDataType(resourcePath)
    val bytes = readBytes(resourcePath)
        ?: return null
    return ImageData(bytes, type, allowTint)
}

/**
 * Unlike FileExtension.value, this includes the leading dot.
 */
@Deprecated("Use ImageType.fileExt instead", replaceWith = ReplaceWith("ImageType.fileExt"))
public val ImageType.fileExtension: String
    get() = when (this) {
        ImageType.SVG -> ".svg"
        ImageType.PNG -> ".png"
    }
