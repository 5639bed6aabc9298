/*
 * Models a daemon channel's state as a closed set of cases: one singleton for each named state,
 * plus Unknown, which holds a raw JsonObject. JSON conversion for the interface goes through
 * DaemonChannelStateModelSerializer, and Unknown has its own serializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Because the interface is sealed, an exhaustive when over it stops compiling until any newly
 * added state is handled.
 */
@Serializable(with = DaemonChannelStateModelSerializer::class)
sealed interface DaemonChannelStateModel {
  /**
   * Each named state is a data object: a single instance whose serial name is set here.
   */
  @SerialName("NoMessage")
  @Serializable
  data object NoMessage : DaemonChannelStateModel

  @SerialName("Downloading")
  @Serializable
  data object Downloading : DaemonChannelStateModel

  @SerialName("Installing")
  @Serializable  
  data object Installing : DaemonChannelStateModel

  @SerialName("Restarting")
  @Serializable
  data object Restarting : DaemonChannelStateModel

  @SerialName("Configuring")
  @Serializable
  data object Configuring : DaemonChannelStateModel

  @SerialName("Verifying")
  @Serializable
  data object Verifying : DaemonChannelStateModel

  @SerialName("ApplyingPatches")
  @Serializable
  data object ApplyingPatches : DaemonChannelStateModel

  @SerialName("Uninstalling")
  @Serializable
  data object Uninstalling : DaemonChannelStateModel

  @SerialName("Unpacking")
  @Serializable
  data object Unpacking: DaemonChannelStateModel

  @SerialName("Cancelling")
  @Serializable
  data object Cancelling : DaemonChannelStateModel

  @SerialName("UpdateBlocked")
  @Serializable
  data object UpdateBlocked : DaemonChannelStateModel

  /**
   * Unlike the named states, Unknown is a data class, so two values are equal only when their
   * JsonObject contents match.
   */
  @Serializable(with = DaemonChannelStateModelUnknownSerializer::class)
  @SerialName("unknown")
  data class Unknown(val data: JsonObject) : DaemonChannelStateModel
}
