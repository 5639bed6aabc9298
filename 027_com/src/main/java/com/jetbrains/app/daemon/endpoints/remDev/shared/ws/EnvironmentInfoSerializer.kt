/*
 * Maps a type discriminator string to the serializer for the matching EnvironmentInfo variant, and
 * hands the actual reading and writing to the shared deserialize and serialize helpers. Only the
 * SSH variant can be written out; Unknown can only be read.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object EnvironmentInfoSerializer : KSerializer<EnvironmentInfo> {

    /**
     * The descriptor reported for the whole hierarchy is Unknown's, whose serial name is
     * "unknown".
     */
    override val descriptor: SerialDescriptor = EnvironmentInfo.Unknown.serializer().descriptor

    override fun deserialize(decoder: Decoder): EnvironmentInfo {
        return decoder.deserialize { discriminator ->
            // Any unrecognized discriminator is kept as raw JSON
            when (discriminator) {
                "ssh" -> EnvironmentInfo.SshEnvironmentInfo.serializer()
                else -> EnvironmentInfo.Unknown.serializer()
            }
        }
    }

    override fun serialize(encoder: Encoder, value: EnvironmentInfo) {
        when (value) {
            is EnvironmentInfo.SshEnvironmentInfo -> encoder.serialize(EnvironmentInfo.SshEnvironmentInfo.serializer(), value, "ssh")
            is EnvironmentInfo.Unknown -> throw IllegalStateException("Cannot serialize Unknown")
        }
    }
}
