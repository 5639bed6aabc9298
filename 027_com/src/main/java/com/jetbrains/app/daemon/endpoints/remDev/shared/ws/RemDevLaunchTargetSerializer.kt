/*
 * Maps RemDevLaunchTarget subtypes to and from a form tagged with a discriminator string. On
 * decode, the shared deserialize helper passes the tag to a lambda that picks the subtype
 * serializer. On encode, the runtime subtype picks both the serializer and the tag.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object RemDevLaunchTargetSerializer : KSerializer<RemDevLaunchTarget> {
  /**
   * Borrowed from Unknown's serializer, so it does not describe the ssh or workspace shapes.
   */
  override val descriptor = RemDevLaunchTarget.Unknown.serializer().descriptor

  override fun deserialize(decoder: Decoder): RemDevLaunchTarget {
    // Any tag other than "ssh" or "workspace" decodes as Unknown instead of failing.
    return decoder.deserialize { discriminator ->
      when (discriminator) {
        "ssh" -> RemDevLaunchTarget.SshTarget.serializer()
        "workspace" -> RemDevLaunchTarget.WorkspaceTarget.serializer()
        else -> RemDevLaunchTarget.Unknown.serializer()
      }
    }
  }

  override fun serialize(encoder: Encoder, value: RemDevLaunchTarget) {
    // Unknown throws IllegalStateException through error, so a target decoded as Unknown cannot be
    // encoded again.
    when (value) {
      is RemDevLaunchTarget.SshTarget -> encoder.serialize(RemDevLaunchTarget.SshTarget.serializer(), value, "ssh")
      is RemDevLaunchTarget.WorkspaceTarget -> encoder.serialize(RemDevLaunchTarget.WorkspaceTarget.serializer(), value, "workspace")
      is RemDevLaunchTarget.Unknown -> error("Cannot serialize Unknown")
    }
  }
}
