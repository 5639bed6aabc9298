/*
 * Converts DeploymentControlCommand values to and from their wire form by choosing a subtype
 * serializer from a type name. On decode, the shared deserialize helper is given a lambda that
 * maps the name to one of four command serializers; any other name decodes as Unknown. On encode,
 * each subtype goes to the shared serialize helper with the same name it decodes from, so the two
 * tables must be kept in step.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.ws

import com.jetbrains.app.daemon.endpoints.runtime.shared.deserialize
import com.jetbrains.app.daemon.endpoints.runtime.shared.serialize
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Polymorphic serializer for [DeploymentControlCommand]. Unrecognized type discriminators are
 * decoded as [DeploymentControlCommand.Unknown], which itself cannot be serialized.
 */
@Suppress("UNCHECKED_CAST")
internal object DeploymentControlCommandSerializer : KSerializer<DeploymentControlCommand> {

  /**
   * The descriptor is taken from Unknown's serializer rather than built from the four command
   * subtypes.
   */
  override val descriptor: SerialDescriptor =
    DeploymentControlCommand.Unknown.serializer().descriptor

  /**
   * An unmapped name such as "restart" does not fail here. It falls through to Unknown, which
   * keeps the payload. The cast turns the helper's result back into the command type.
   */
  override fun deserialize(decoder: Decoder): DeploymentControlCommand =
    decoder.deserialize(
      serializerFor = { type ->
        when (type) {
          "stopBackend" -> DeploymentControlCommand.ControlStopBackend.serializer()
          "cancel" -> DeploymentControlCommand.ControlCancel.serializer()
          "authResponse" -> DeploymentControlCommand.ControlAuthResponse.serializer()
          "decision" -> DeploymentControlCommand.ControlDecision.serializer()
          else -> DeploymentControlCommand.Unknown.serializer()
        }
      },
    ) as DeploymentControlCommand

  override fun serialize(encoder: Encoder, value: DeploymentControlCommand) {
    // An Unknown throws IllegalStateException when encoded, so a command decoded from an
    // unrecognized name cannot be sent back out as it is.
    when (value) {
      is DeploymentControlCommand.ControlDecision -> encoder.serialize(
        DeploymentControlCommand.ControlDecision.serializer(),
        value,
        "decision",
      )
      is DeploymentControlCommand.ControlAuthResponse -> encoder.serialize(
        DeploymentControlCommand.ControlAuthResponse.serializer(),
        value,
        "authResponse",
      )
      is DeploymentControlCommand.ControlStopBackend -> encoder.serialize(
        DeploymentControlCommand.ControlStopBackend.serializer(),
        value,
        "stopBackend",
      )
      is DeploymentControlCommand.ControlCancel -> encoder.serialize(
        DeploymentControlCommand.ControlCancel.serializer(),
        value,
        "cancel",
      )
      is DeploymentControlCommand.Unknown -> error("Cannot serialize Unknown")
    }
  }
}
