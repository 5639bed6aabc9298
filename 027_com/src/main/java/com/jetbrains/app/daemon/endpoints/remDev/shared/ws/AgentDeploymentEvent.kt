/*
 * Models an agent deployment's progress as a closed set of singleton states plus Unknown. Every
 * value is encoded and decoded through AgentDeploymentEventSerializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = AgentDeploymentEventSerializer::class)
sealed interface AgentDeploymentEvent {

    @Serializable
    @SerialName("idle")
    data object Idle : AgentDeploymentEvent

    @Serializable
    @SerialName("connecting")
    data object Connecting : AgentDeploymentEvent

    @Serializable
    @SerialName("deploying")
    data object Deploying : AgentDeploymentEvent

    @Serializable
    @SerialName("checking")
    data object Checking : AgentDeploymentEvent

    @Serializable
    @SerialName("connected")
    data object Connected : AgentDeploymentEvent

    @Serializable
    @SerialName("failed")
    data object Failed : AgentDeploymentEvent

    /**
     * Unknown keeps the whole JSON object of an event whose type string matches none of the
     * singleton states. This lets unexpected events be decoded and held instead of rejected.
     */
    @Serializable(with = AgentDeploymentEventUnknownSerializer::class)
    @SerialName("unknown")
    data class Unknown(val data: JsonObject) : AgentDeploymentEvent

}
