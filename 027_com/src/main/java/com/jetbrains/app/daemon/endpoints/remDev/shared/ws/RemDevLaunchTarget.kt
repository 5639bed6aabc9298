/*
 * Defines the possible remote-development launch targets as a sealed interface: an SSH connection,
 * a workspace, or an Unknown variant that wraps a raw JSON object, with the interface encoded by a
 * custom serializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = RemDevLaunchTargetSerializer::class)
sealed interface RemDevLaunchTarget {

  @SerialName("ssh")
  @Serializable
  data class SshTarget(val connectionHandle: String,
                       val projectPath: String?) : RemDevLaunchTarget

  @SerialName("workspace")
  @Serializable
  data class WorkspaceTarget(val workspaceId: String,
                             val connectionTimeoutMillis: Long?) : RemDevLaunchTarget

  /**
   * Holds its whole payload as an untyped JsonObject and is encoded by its own serializer.
   */
  @Serializable(with = RemDevLaunchTargetUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : RemDevLaunchTarget
}
