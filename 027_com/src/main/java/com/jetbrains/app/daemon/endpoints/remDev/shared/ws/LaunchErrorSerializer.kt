/*
 * Converts LaunchError values to and from a tagged form. Each known subtype is paired with a
 * string discriminator, and decoding chooses that subtype's serializer from the string. The same
 * ten tags are used in both directions, so a known error written here reads back as the same
 * subtype. Unknown is only ever produced by decoding and is never written.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object LaunchErrorSerializer : KSerializer<LaunchError> {
 /**
  * The descriptor comes from Unknown's serializer and is not built from the ten tagged subtypes.
  */
 override val descriptor: SerialDescriptor = LaunchError.Unknown.serializer().descriptor

 /**
  * The lambda only chooses a serializer for a given tag. Reading the tag and decoding the body are
  * left to the shared deserialize helper. For example, "stop" decodes as BackendStopError.
  */
 override fun deserialize(decoder: Decoder): LaunchError =
   decoder.deserialize { discriminator ->
     // Unrecognized or missing discriminators fall back to Unknown
     when (discriminator) {
       "authError" -> LaunchError.AuthenticationError.serializer()
       "noRouteToHost" -> LaunchError.NoRouteToHost.serializer()
       "workspaceNotFound" -> LaunchError.WorkspaceNotFoundError.serializer()
       "launch" -> LaunchError.BackendLaunchError.serializer()
       "install" -> LaunchError.BackendInstallError.serializer()
       "stop" -> LaunchError.BackendStopError.serializer()
       "update" -> LaunchError.BackendUpdateError.serializer()
       "generic" -> LaunchError.GenericLaunchError.serializer()
       "cancelled" -> LaunchError.Cancelled.serializer()
       "agentDroppedConnection" -> LaunchError.AgentDroppedConnection.serializer()
       else -> LaunchError.Unknown.serializer()
     }
   }

 override fun serialize(encoder: Encoder, value: LaunchError) {
   // Each tag here must match its entry in deserialize, because a tag that appears only here reads
   // back as Unknown. The Unknown branch throws IllegalStateException through error, so an error
   // decoded from an unrecognized tag cannot be written back out through this serializer.
   when (value) {
     is LaunchError.BackendInstallError -> encoder.serialize(LaunchError.BackendInstallError.serializer(), value, "install")
     is LaunchError.BackendUpdateError -> encoder.serialize(LaunchError.BackendUpdateError.serializer(), value, "update")
     is LaunchError.BackendStopError -> encoder.serialize(LaunchError.BackendStopError.serializer(), value, "stop")
     is LaunchError.BackendLaunchError -> encoder.serialize(LaunchError.BackendLaunchError.serializer(), value, "launch")
     is LaunchError.WorkspaceNotFoundError -> encoder.serialize(LaunchError.WorkspaceNotFoundError.serializer(), value, "workspaceNotFound")
     is LaunchError.AgentDroppedConnection -> encoder.serialize(LaunchError.AgentDroppedConnection.serializer(), value, "agentDroppedConnection")
     is LaunchError.AuthenticationError -> encoder.serialize(LaunchError.AuthenticationError.serializer(), value, "authError")
     is LaunchError.NoRouteToHost -> encoder.serialize(LaunchError.NoRouteToHost.serializer(), value, "noRouteToHost")
     is LaunchError.GenericLaunchError -> encoder.serialize(LaunchError.GenericLaunchError.serializer(), value, "generic")
     is LaunchError.Cancelled -> encoder.serialize(LaunchError.Cancelled.serializer(), value, "cancelled")
     is LaunchError.Unknown -> error("Cannot serialize Unknown")
   }
 }
}
