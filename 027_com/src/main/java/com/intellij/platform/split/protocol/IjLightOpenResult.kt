/*
 * Per-path outcome carried in lists by encodeResults and decodeResults.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class IjLightOpenResult(val path: String, val opened: Boolean, val message: String = "")
