/*
 * Models the commands that steer a deployment as a closed set of variants. Each variant is tagged
 * by a serial name, and encoding of the whole interface goes through a custom serializer.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Control commands for a deployment, serialized through [DeploymentControlCommandSerializer].
 */
@Serializable(with = DeploymentControlCommandSerializer::class)
sealed interface DeploymentControlCommand {
    /**
     * decision is a plain String, so any text passes deserialization, and askId ties the answer to
     * an earlier question.
     */
    @Serializable
    @SerialName("decision")
    data class ControlDecision(
        val askId: String,
        val decision: String,
    ) : DeploymentControlCommand

    @Serializable
    @SerialName("authResponse")
    data class ControlAuthResponse(
        val response: PromptResponse,
    ) : DeploymentControlCommand

    @Serializable
    @SerialName("stopBackend")
    data class ControlStopBackend(
        val channelId: String,
    ) : DeploymentControlCommand

    @Serializable
    @SerialName("cancel")
    data object ControlCancel : DeploymentControlCommand

    /**
     * Keeps the command's raw JSON object unchanged and uses its own serializer rather than the
     * generated one.
     */
    @Serializable(with = DeploymentControlCommandUnknownSerializer::class)
    @SerialName("unknown")
    data class Unknown(
        val data: JsonObject,
    ) : DeploymentControlCommand

}
