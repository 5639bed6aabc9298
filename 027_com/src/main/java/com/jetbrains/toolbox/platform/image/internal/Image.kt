/*
 * A closed set of image sources: none, a bundled resource, or light and dark theme ids, either of
 * which may be absent.
 */
package com.jetbrains.toolbox.platform.image.internal

import com.jetbrains.toolbox.platform.image.ImageResource

internal sealed interface Image {
  object Empty : Image
  data class ResourceImage internal constructor(val imageResource: ImageResource) : Image
  data class IdImage internal constructor(val lightImageId: ImageId?, val darkImageId: ImageId?) : Image
}
