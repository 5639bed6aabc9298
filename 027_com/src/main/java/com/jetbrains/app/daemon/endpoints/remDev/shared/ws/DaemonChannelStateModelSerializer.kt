/*
 * Converts DaemonChannelStateModel values to and from their serialized form by giving each subtype
 * a fixed string tag. Reading passes a lambda to the shared deserialize helper. The lambda maps
 * the tag to the matching subtype serializer, and any tag not listed falls back to the Unknown
 * serializer. Writing picks the subtype by type check and hands its serializer and the same tag to
 * the shared serialize helper. The tag strings in both methods must stay identical, or a value
 * that was written would be read back as Unknown.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DaemonChannelStateModelSerializer : KSerializer<DaemonChannelStateModel> {
    /**
     * The whole state hierarchy reports the descriptor of its catch-all Unknown variant rather
     * than one built for the sealed type.
     */
    override val descriptor: SerialDescriptor = DaemonChannelStateModel.Unknown.serializer().descriptor

    override fun deserialize(decoder: Decoder): DaemonChannelStateModel {
        // An unlisted tag does not fail. For example, "Paused" selects Unknown.serializer(), so
        // the result is an Unknown value instead of an exception. A listed tag such as
        // "Downloading" selects Downloading.serializer().
        return decoder.deserialize<DaemonChannelStateModel> { discriminator ->
            when (discriminator) {
                "ApplyingPatches" -> DaemonChannelStateModel.ApplyingPatches.serializer()
                "Installing" -> DaemonChannelStateModel.Installing.serializer()
                "Unpacking" -> DaemonChannelStateModel.Unpacking.serializer()
                "Uninstalling" -> DaemonChannelStateModel.Uninstalling.serializer()
                "NoMessage" -> DaemonChannelStateModel.NoMessage.serializer()
                "UpdateBlocked" -> DaemonChannelStateModel.UpdateBlocked.serializer()
                "Cancelling" -> DaemonChannelStateModel.Cancelling.serializer()
                "Restarting" -> DaemonChannelStateModel.Restarting.serializer()
                "Verifying" -> DaemonChannelStateModel.Verifying.serializer()
                "Downloading" -> DaemonChannelStateModel.Downloading.serializer()
                "Configuring" -> DaemonChannelStateModel.Configuring.serializer()
                else -> DaemonChannelStateModel.Unknown.serializer()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: DaemonChannelStateModel) {
        // Each branch repeats the tag its deserialize counterpart expects. Unknown can be read but
        // not written: error() throws IllegalStateException, so callers must not send a decoded
        // Unknown back out through this serializer.
        when (value) {
            is DaemonChannelStateModel.ApplyingPatches ->
                encoder.serialize(DaemonChannelStateModel.ApplyingPatches.serializer(), value, "ApplyingPatches")
            is DaemonChannelStateModel.Installing ->
                encoder.serialize(DaemonChannelStateModel.Installing.serializer(), value, "Installing")
            is DaemonChannelStateModel.Unpacking ->
                encoder.serialize(DaemonChannelStateModel.Unpacking.serializer(), value, "Unpacking")
            is DaemonChannelStateModel.Uninstalling ->
                encoder.serialize(DaemonChannelStateModel.Uninstalling.serializer(), value, "Uninstalling")
            is DaemonChannelStateModel.NoMessage ->
                encoder.serialize(DaemonChannelStateModel.NoMessage.serializer(), value, "NoMessage")
            is DaemonChannelStateModel.UpdateBlocked ->
                encoder.serialize(DaemonChannelStateModel.UpdateBlocked.serializer(), value, "UpdateBlocked")
            is DaemonChannelStateModel.Cancelling ->
                encoder.serialize(DaemonChannelStateModel.Cancelling.serializer(), value, "Cancelling")
            is DaemonChannelStateModel.Restarting ->
                encoder.serialize(DaemonChannelStateModel.Restarting.serializer(), value, "Restarting")
            is DaemonChannelStateModel.Verifying ->
                encoder.serialize(DaemonChannelStateModel.Verifying.serializer(), value, "Verifying")
            is DaemonChannelStateModel.Downloading ->
                encoder.serialize(DaemonChannelStateModel.Downloading.serializer(), value, "Downloading")
            is DaemonChannelStateModel.Configuring ->
                encoder.serialize(DaemonChannelStateModel.Configuring.serializer(), value, "Configuring")
            is DaemonChannelStateModel.Unknown ->
                error("Cannot serialize Unknown")
        }
    }
}
