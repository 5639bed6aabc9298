/*
 * Wraps an image identifier string, and toString returns the bare id so string templates print it
 * unchanged.
 */
package com.jetbrains.toolbox.platform.image.internal

import kotlinx.serialization.Serializable

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable(ImageIdSerializer::class)
internal data class ImageId(val id: String) {
  override fun toString(): String = id
}
