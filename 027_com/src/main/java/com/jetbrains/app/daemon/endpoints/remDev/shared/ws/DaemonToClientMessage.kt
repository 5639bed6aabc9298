/*
 * Defines the closed set of messages a daemon sends to a client, as a sealed interface whose
 * subtypes are each tagged with a serial name. Some carry plain strings, some wrap status, prompt
 * or environment objects, two carry no data, and one keeps raw JSON.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Serialization of the interface goes through the custom serializer named here instead of the
 * default sealed handling, while each subtype's SerialName gives its type label.
 */
@Serializable(with = DaemonToClientMessageSerializer::class)
sealed interface DaemonToClientMessage {
    @Serializable
    @SerialName("joinLink")
    data class JoinLink(val link: String) : DaemonToClientMessage

    @Serializable
    @SerialName("disconnect")
    data object Disconnect : DaemonToClientMessage

    @Serializable
    @SerialName("status")
    data class StatusReport(val event: StatusEvent) : DaemonToClientMessage

    @Serializable
    @SerialName("authRequest")
    data class AuthRequest(val event: PromptEvent) : DaemonToClientMessage

    @Serializable
    @SerialName("focusRequest")
    data object FocusRequest : DaemonToClientMessage

    /**
     * The fields come in start and finish pairs for four stages, in milliseconds, and null leaves
     * a time absent.
     */
    @Serializable
    @SerialName("backendDeployStages")
    data class BackendDeployStages(
        val downloadStartedAtMs: Long?,
        val downloadFinishedAtMs: Long?,
        val verifyingUnpackingStartedAtMs: Long?,
        val verifyingUnpackingFinishedAtMs: Long?,
        val installingConfiguringStartedAtMs: Long?,
        val installingConfiguringFinishedAtMs: Long?,
        val launchStartedAtMs: Long?,
        val launchFinishedAtMs: Long?,
    ) : DaemonToClientMessage

    @Serializable
    @SerialName("deploymentInfo")
    data class DeploymentInfo(
        val connectionHandle: String,
        val toolId: String,
    ) : DaemonToClientMessage

    @Serializable
    @SerialName("hostEnvironmentInfo")
    data class HostEnvironmentInfo(
        val environmentName: String,
        val environmentInfo: EnvironmentInfo,
    ) : DaemonToClientMessage

    /**
     * Unknown holds a raw JSON object and uses its own serializer, unlike every other subtype.
     */
    @Serializable(with = DaemonToClientMessageUnknownSerializer::class)
    @SerialName("unknown")
    data class Unknown(val data: JsonObject) : DaemonToClientMessage
}
