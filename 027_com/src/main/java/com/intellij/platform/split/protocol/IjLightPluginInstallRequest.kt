/*
 * Carries one plugin id plus a version string that may be null.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class IjLightPluginInstallRequest(
  val pluginId: String,
  val version: String?,
)
