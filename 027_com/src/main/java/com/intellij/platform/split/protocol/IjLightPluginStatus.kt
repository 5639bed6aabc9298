/*
 * Lists the four outcome states a plugin result can carry.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class IjLightPluginStatus {
  DONE,
  NEEDS_RESTART,
  SKIPPED,
  FAILED,
}
