package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageResource

/**
 * Convenient shorthand to create an [ImageResource] based image.
 */
public inline val ImageResource.image: Image
    get() = Image.ResourceImage(this)

/**
 * Convenient shorthand to create an [ImageId] based image.
 */
public inline val ImageId.image: Image
    get() = Image.IdImage(this, this)

/**
 * Auto-factory for [Image] based on the provided [ImageId] parameters.
 * Returns [Image.Empty] if both ids are `null`.
 */
@Suppress("NOTHING_TO_INLINE")
public inline fun image(lightImageId: ImageId?, darkImageId: ImageId?): Image {
    // Only both ids null gives Empty. A single null id still yields an IdImage with that theme
    // missing.
    if (lightImageId == null && darkImageId == null) return Image.Empty
    return Image.IdImage(lightImageId, darkImageId)
}
