/*
 * Defines events reported while remote logs are collected, each encoded polymorphically under its
 * SerialName tag: progress carries a Double, finished a path, and error nothing.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface RemoteLogCollectionEvent {
  @Serializable
  @SerialName("progress")
  data class Progress(val progress: Double) : RemoteLogCollectionEvent

  @Serializable
  @SerialName("finished")
  data class Finished(val path: String) : RemoteLogCollectionEvent

  @Serializable
  @SerialName("error")
  data object Error : RemoteLogCollectionEvent
}
