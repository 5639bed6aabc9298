package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Serialization of the whole hierarchy goes through LaunchErrorSerializer, while Unknown has its
 * own serializer and keeps raw JSON. Each subtype's SerialName and property names (reason,
 * deniedKeyPath, message) are part of its serial descriptor, so renaming any of them changes the
 * serialized form that peers must read.
 */
@Serializable(with = LaunchErrorSerializer::class)
sealed interface LaunchError {

  /**
   * The backend installation failed.
   *
   * [reason] Description of the error.
   */
  @Serializable
  @SerialName("install")
  data class BackendInstallError(val reason: String?) : LaunchError

  /**
   * The backend update failed.
   *
   * [reason] Description of the error.
   */
  @Serializable
  @SerialName("update")
  data class BackendUpdateError(val reason: String?) : LaunchError

  /**
   * Error during the stopping of a running backend.
   *
   * [reason] Description of the error
   */
  @Serializable
  @SerialName("stop")
  data class BackendStopError(val reason: String?) : LaunchError

  /**
   * Error during launching.
   *
   * [reason] Description of the error.
   */
  @Serializable
  @SerialName("launch")
  data class BackendLaunchError(val reason: String?) : LaunchError

  /** The backend workspace is not found in the host. */
  @Serializable
  @SerialName("workspaceNotFound")
  data object WorkspaceNotFoundError : LaunchError

  /** Connection with the agent is dropped. */
  @Serializable
  @SerialName("agentDroppedConnection")
  data object AgentDroppedConnection : LaunchError

  /**
   * Authentication error.
   *
   * [deniedKeyPath] Optional path to the key that was denied.
   */
  @Serializable
  @SerialName("authError")
  data class AuthenticationError(val deniedKeyPath: String?) : LaunchError

  /** No route to host. */
  @Serializable
  @SerialName("noRouteToHost")
  data object NoRouteToHost : LaunchError

  /** A generic error that happened. */
  @Serializable
  @SerialName("generic")
  data class GenericLaunchError(val message: String?) : LaunchError

  /** Launch was cancelled. */
  @Serializable @SerialName("cancelled") data object Cancelled : LaunchError

  /** A launch error of a type not known here, kept as its raw JSON data. */
  @Serializable(with = LaunchErrorUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : LaunchError
}
