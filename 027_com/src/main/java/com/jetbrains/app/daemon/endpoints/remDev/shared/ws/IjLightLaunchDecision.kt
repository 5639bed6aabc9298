package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Allows the caller to explicitly force-launch or force-skip an IJ light launch,
 * or leave the decision to the default logic ([Undecided]).
 */
@Serializable
public sealed interface IjLightLaunchDecision {
  /**
   * The SerialName values are the wire names, so changing one breaks peers that still send or
   * expect the old name.
   */
  @Serializable
  @SerialName("ForceLaunch")
  public data object ForceLaunch : IjLightLaunchDecision

  @Serializable
  @SerialName("ForceSkip")
  public data object ForceSkip : IjLightLaunchDecision

  @Serializable
  @SerialName("Undecided")
  public data object Undecided : IjLightLaunchDecision
}
