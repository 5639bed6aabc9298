/*
 * Reports one plugin's action and status; the message defaults to an empty string.
 */
package com.intellij.platform.split.protocol

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class IjLightPluginResult(
  val pluginId: String,
  val action: IjLightPluginAction,
  val status: IjLightPluginStatus,
  val message: String = "",
)
