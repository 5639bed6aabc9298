/*
 * Converts DaemonToClientMessage values to and from their serialized form, pairing each message
 * subtype with a fixed string tag. Reading passes a lambda to the shared deserialize helper, which
 * uses it to turn the tag into the matching subtype serializer. Tags not listed fall back to
 * Unknown. Writing picks the subtype by type check and sends its serializer and tag to the shared
 * serialize helper. Tags are short camel-case names that do not always match the class name, so
 * both methods must be edited together when a message is added or renamed.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DaemonToClientMessageSerializer : KSerializer<DaemonToClientMessage> {
    /**
     * The message hierarchy reports the descriptor of its Unknown variant instead of one of its
     * own.
     */
    override val descriptor: SerialDescriptor = DaemonToClientMessage.Unknown.serializer().descriptor

    override fun deserialize(decoder: Decoder): DaemonToClientMessage {
        // Tags are case-sensitive strings. For example, "status" maps to StatusReport, while
        // "StatusReport" or "Status" falls to the else branch and yields Unknown rather than an
        // error.
        return decoder.deserialize<DaemonToClientMessage> { discriminator ->
            when (discriminator) {
                "joinLink" -> DaemonToClientMessage.JoinLink.serializer()
                "status" -> DaemonToClientMessage.StatusReport.serializer()
                "authRequest" -> DaemonToClientMessage.AuthRequest.serializer()
                "disconnect" -> DaemonToClientMessage.Disconnect.serializer()
                "focusRequest" -> DaemonToClientMessage.FocusRequest.serializer()
                "backendDeployStages" -> DaemonToClientMessage.BackendDeployStages.serializer()
                "deploymentInfo" -> DaemonToClientMessage.DeploymentInfo.serializer()
                "hostEnvironmentInfo" -> DaemonToClientMessage.HostEnvironmentInfo.serializer()
                else -> DaemonToClientMessage.Unknown.serializer()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: DaemonToClientMessage) {
        // The tag written for each subtype must equal the one deserialize matches. A StatusReport
        // is written as "status", which reads back as StatusReport. Writing Unknown throws
        // IllegalStateException through error(), so a message that was decoded as Unknown cannot
        // be re-sent.
        when (value) {
            is DaemonToClientMessage.JoinLink ->
                encoder.serialize(DaemonToClientMessage.JoinLink.serializer(), value, "joinLink")
            is DaemonToClientMessage.StatusReport ->
                encoder.serialize(DaemonToClientMessage.StatusReport.serializer(), value, "status")
            is DaemonToClientMessage.AuthRequest ->
                encoder.serialize(DaemonToClientMessage.AuthRequest.serializer(), value, "authRequest")
            is DaemonToClientMessage.Disconnect ->
                encoder.serialize(DaemonToClientMessage.Disconnect.serializer(), value, "disconnect")
            is DaemonToClientMessage.FocusRequest ->
                encoder.serialize(DaemonToClientMessage.FocusRequest.serializer(), value, "focusRequest")
            is DaemonToClientMessage.BackendDeployStages ->
                encoder.serialize(DaemonToClientMessage.BackendDeployStages.serializer(), value, "backendDeployStages")
            is DaemonToClientMessage.DeploymentInfo ->
                encoder.serialize(DaemonToClientMessage.DeploymentInfo.serializer(), value, "deploymentInfo")
            is DaemonToClientMessage.HostEnvironmentInfo ->
                encoder.serialize(DaemonToClientMessage.HostEnvironmentInfo.serializer(), value, "hostEnvironmentInfo")
            is DaemonToClientMessage.Unknown ->
                error("Cannot serialize Unknown")
        }
    }
}
