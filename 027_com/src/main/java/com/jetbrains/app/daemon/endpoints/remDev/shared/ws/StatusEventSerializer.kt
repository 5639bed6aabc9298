/*
 * Converts StatusEvent values to and from a tagged form. serialize picks the subtype serializer
 * and a string tag for each known variant and passes both to the shared encoder helper.
 * deserialize passes strategyFor to the shared decoder helper, which maps a tag back to a subtype
 * serializer. The tag strings appear in both serialize and strategyFor, so adding a variant or
 * renaming a tag means changing both places.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object StatusEventSerializer : KSerializer<StatusEvent> {
  /**
   * The descriptor comes from the Unknown variant's serializer instead of describing each subtype.
   */
  override val descriptor: SerialDescriptor = StatusEvent.Unknown.serializer().descriptor

  override fun deserialize(decoder: Decoder): StatusEvent {
    return decoder.deserialize(::strategyFor)
  }

  override fun serialize(encoder: Encoder, value: StatusEvent) {
    // Unknown has no tag and fails with IllegalStateException, so an event decoded from an
    // unrecognised tag cannot be written back out.
    when (value) {
      is StatusEvent.NoProblem -> encoder.serialize(StatusEvent.NoProblem.serializer(), value, "no_problem")
      is StatusEvent.ConnectionTimedOut -> encoder.serialize(StatusEvent.ConnectionTimedOut.serializer(), value, "connection_timed_out")
      is StatusEvent.ConnectionFailed -> encoder.serialize(StatusEvent.ConnectionFailed.serializer(), value, "connection_failed")
      is StatusEvent.BackendNotRunning -> encoder.serialize(StatusEvent.BackendNotRunning.serializer(), value, "backend_not_running")
      is StatusEvent.AgentDroppedConnection -> encoder.serialize(StatusEvent.AgentDroppedConnection.serializer(), value, "agentDroppedConnection")
      is StatusEvent.AuthenticationError -> encoder.serialize(StatusEvent.AuthenticationError.serializer(), value, "authError")
      is StatusEvent.NoRouteToHost -> encoder.serialize(StatusEvent.NoRouteToHost.serializer(), value, "noRouteToHost")
      is StatusEvent.Unknown -> error("Cannot serialize Unknown")
    }
  }

  /**
   * A null or unrecognised tag, such as "foo", falls through to Unknown instead of failing.
   */
  private fun strategyFor(discriminator: String?): DeserializationStrategy<out StatusEvent> = when (discriminator) {
    "no_problem" -> StatusEvent.NoProblem.serializer()
    "connection_timed_out" -> StatusEvent.ConnectionTimedOut.serializer()
    "connection_failed" -> StatusEvent.ConnectionFailed.serializer()
    "backend_not_running" -> StatusEvent.BackendNotRunning.serializer()
    "agentDroppedConnection" -> StatusEvent.AgentDroppedConnection.serializer()
    "authError" -> StatusEvent.AuthenticationError.serializer()
    "noRouteToHost" -> StatusEvent.NoRouteToHost.serializer()
    else -> StatusEvent.Unknown.serializer()
  }
}
