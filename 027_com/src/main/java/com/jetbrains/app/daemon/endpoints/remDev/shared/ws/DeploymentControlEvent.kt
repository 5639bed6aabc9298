/*
 * Defines the closed set of deployment control events carried as JSON, each variant tagged by its
 * SerialName and the whole set encoded through DeploymentControlEventSerializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = DeploymentControlEventSerializer::class)
public sealed interface DeploymentControlEvent {
  /**
   * Nests the wrapped PromptEvent under the "event" key.
   */
  @Serializable
  @SerialName("authRequest")
  public data class ControlAuthRequest(public val event: PromptEvent) : DeploymentControlEvent

  @Serializable
  @SerialName("ask")
  public data class ControlAsk(
    public val askId: String,
    public val scenario: String,
    public val ideName: String,
    public val buildNumber: String,
  ) : DeploymentControlEvent

  /**
   * Holds only an askId, the same field ControlAsk carries.
   */
  @Serializable
  @SerialName("askWithdrawn")
  public data class ControlAskWithdrawn(public val askId: String) : DeploymentControlEvent

  /**
   * Keeps the payload as a raw JsonObject with its own serializer rather than typed fields.
   */
  @Serializable(with = DeploymentControlEventUnknownSerializer::class)
  @SerialName("unknown")
  public data class Unknown(public val data: JsonObject) : DeploymentControlEvent
}
