/*
 * Converts PrepareEnvironmentFailure values to and from JSON, using the `code` field to name the
 * concrete subtype. Reading loads the whole JSON object first, picks a subtype serializer from the
 * `code` string, and then decodes that same object with it; a missing, non-text or unrecognised
 * code selects Unknown. Writing matches the runtime subtype, encodes it with its own serializer
 * into an object, and then adds `code` to that object. Both directions fail unless the format is
 * JSON. The code strings are listed once for each direction, so a new subtype needs an entry in
 * both tables.
 */
package com.jetbrains.app.daemon.endpoints.remDev.shared.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.PolymorphicSerializer

/**
 * Detail of a failed remote environment preparation.
 *
 * Discriminated by `code`. Codes this client does not know are decoded as [Unknown].
 */
@Serializable(with = PrepareEnvironmentFailure.Serializer::class)
@JsonClassDiscriminator("code")
sealed interface PrepareEnvironmentFailure {
  /** Fallback for failure categories unknown to this client version. */
  @Serializable
  @SerialName("unknown_api_sealed_value")
  object Unknown : PrepareEnvironmentFailure

  object Serializer : KSerializer<PrepareEnvironmentFailure> {
    /**
     * The descriptor comes from a polymorphic serializer of the interface, but serialize and
     * deserialize never consult it: they read and write whole JSON elements directly.
     */
    override val descriptor: SerialDescriptor = PolymorphicSerializer(PrepareEnvironmentFailure::class).descriptor

    override fun deserialize(decoder: Decoder): PrepareEnvironmentFailure {
      // The cast fails for non-JSON formats because the rest of the method needs to inspect the
      // raw JSON tree.
      val jsonDecoder = decoder as? JsonDecoder
        ?: error("PrepareEnvironmentFailure.Serializer can be used only with JSON format")
      // The whole element is buffered before any decoding, so `code` can be read wherever it
      // appears among the keys.
      val element = jsonDecoder.decodeJsonElement()
      val obj = element as? JsonObject
        ?: error("PrepareEnvironmentFailure can be deserialized only from a JSON object")
      // selectDeserializer returns a serializer for some subtype, and reading only ever produces
      // values of that subtype, so it can be viewed as a serializer of the interface.
      @Suppress("UNCHECKED_CAST")
      val actualSerializer = selectDeserializer(obj) as KSerializer<PrepareEnvironmentFailure>
      // The same object is decoded again through the decoder's own Json instance, so that
      // instance's configuration also applies to the subtype.
      return jsonDecoder.json.decodeFromJsonElement(actualSerializer, obj)
    }

    private fun selectDeserializer(obj: JsonObject): KSerializer<out PrepareEnvironmentFailure> {
      // A JSON null or a non-primitive `code`, such as a nested object, gives null here. An absent
      // key also gives null, and each of these falls through to Unknown.
      val discriminatorValue = (obj["code"] as? JsonPrimitive)?.contentOrNull
      // For example, {"code":"connection_timeout"} selects the connection-timeout serializer,
      // while {"code":"something_new"} selects Unknown.
      return when (discriminatorValue) {
        "proxy_command_failed" -> PrepareEnvironmentProxyCommandFailed.serializer()
        "ssh_agent_conflict" -> PrepareEnvironmentSshAgentConflict.serializer()
        "authentication_error" -> PrepareEnvironmentAuthenticationError.serializer()
        "host_unreachable" -> PrepareEnvironmentHostUnreachable.serializer()
        "non_zero_exit_code" -> PrepareEnvironmentNonZeroExitCode.serializer()
        "no_route_to_host" -> PrepareEnvironmentNoRouteToHost.serializer()
        "connection_refused" -> PrepareEnvironmentConnectionRefused.serializer()
        "key_permission_denied" -> PrepareEnvironmentKeyPermissionDenied.serializer()
        "inaccessible_file" -> PrepareEnvironmentInaccessibleFile.serializer()
        "unresolved_hostname" -> PrepareEnvironmentUnresolvedHostname.serializer()
        "bad_credentials" -> PrepareEnvironmentBadCredentials.serializer()
        "forwarding_prohibited" -> PrepareEnvironmentForwardingProhibited.serializer()
        "insufficient_disk_space" -> PrepareEnvironmentInsufficientDiskSpace.serializer()
        "host_key_verification_failed" -> PrepareEnvironmentHostKeyVerificationFailed.serializer()
        "connection_timeout" -> PrepareEnvironmentConnectionTimeout.serializer()
        "unclassified" -> PrepareEnvironmentUnclassified.serializer()
        "too_wide_permissions" -> PrepareEnvironmentTooWidePermissions.serializer()
        else -> Unknown.serializer()
      }
    }

    override fun serialize(encoder: Encoder, value: PrepareEnvironmentFailure) {
      val jsonEncoder = encoder as? JsonEncoder
        ?: error("PrepareEnvironmentFailure.Serializer can be used only with JSON format")
      // Unknown can be read but not written back, because its branch throws
      // IllegalArgumentException instead of encoding.
      when (value) {
        is PrepareEnvironmentProxyCommandFailed -> doSerialize(value, PrepareEnvironmentProxyCommandFailed.serializer(), "proxy_command_failed", jsonEncoder)
        is PrepareEnvironmentSshAgentConflict -> doSerialize(value, PrepareEnvironmentSshAgentConflict.serializer(), "ssh_agent_conflict", jsonEncoder)
        is PrepareEnvironmentAuthenticationError -> doSerialize(value, PrepareEnvironmentAuthenticationError.serializer(), "authentication_error", jsonEncoder)
        is PrepareEnvironmentHostUnreachable -> doSerialize(value, PrepareEnvironmentHostUnreachable.serializer(), "host_unreachable", jsonEncoder)
        is PrepareEnvironmentNonZeroExitCode -> doSerialize(value, PrepareEnvironmentNonZeroExitCode.serializer(), "non_zero_exit_code", jsonEncoder)
        is PrepareEnvironmentNoRouteToHost -> doSerialize(value, PrepareEnvironmentNoRouteToHost.serializer(), "no_route_to_host", jsonEncoder)
        is PrepareEnvironmentConnectionRefused -> doSerialize(value, PrepareEnvironmentConnectionRefused.serializer(), "connection_refused", jsonEncoder)
        is PrepareEnvironmentKeyPermissionDenied -> doSerialize(value, PrepareEnvironmentKeyPermissionDenied.serializer(), "key_permission_denied", jsonEncoder)
        is PrepareEnvironmentInaccessibleFile -> doSerialize(value, PrepareEnvironmentInaccessibleFile.serializer(), "inaccessible_file", jsonEncoder)
        is PrepareEnvironmentUnresolvedHostname -> doSerialize(value, PrepareEnvironmentUnresolvedHostname.serializer(), "unresolved_hostname", jsonEncoder)
        is PrepareEnvironmentBadCredentials -> doSerialize(value, PrepareEnvironmentBadCredentials.serializer(), "bad_credentials", jsonEncoder)
        is PrepareEnvironmentForwardingProhibited -> doSerialize(value, PrepareEnvironmentForwardingProhibited.serializer(), "forwarding_prohibited", jsonEncoder)
        is PrepareEnvironmentInsufficientDiskSpace -> doSerialize(value, PrepareEnvironmentInsufficientDiskSpace.serializer(), "insufficient_disk_space", jsonEncoder)
        is PrepareEnvironmentHostKeyVerificationFailed -> doSerialize(value, PrepareEnvironmentHostKeyVerificationFailed.serializer(), "host_key_verification_failed", jsonEncoder)
        is PrepareEnvironmentConnectionTimeout -> doSerialize(value, PrepareEnvironmentConnectionTimeout.serializer(), "connection_timeout", jsonEncoder)
        is PrepareEnvironmentUnclassified -> doSerialize(value, PrepareEnvironmentUnclassified.serializer(), "unclassified", jsonEncoder)
        is PrepareEnvironmentTooWidePermissions -> doSerialize(value, PrepareEnvironmentTooWidePermissions.serializer(), "too_wide_permissions", jsonEncoder)
        is Unknown -> throw IllegalArgumentException("${value::class} should not be sent over API")
      }
    }

    /** Encodes [value] as a JSON object and adds the `code` discriminator to it. */
    private fun <T : Any> doSerialize(
      value: T,
      serializer: KSerializer<T>,
      discriminatorValue: String,
      jsonEncoder: JsonEncoder,
    ) {
      // The value is first encoded without any discriminator, so the `code` key can be inserted
      // afterwards.
      val element = jsonEncoder.json.encodeToJsonElement(serializer, value)
      // Only an object can carry the added key, so a subtype that encodes to a primitive or an
      // array fails here.
      val obj = element as? JsonObject
        ?: error("${value::class} must be serialized to a JSON object")
      // JsonObject cannot be modified, so its entries are copied into a mutable map before `code`
      // is added.
      val map = obj.toMutableMap()
      // If the subtype already wrote a `code` key, it is overwritten here; otherwise the key is
      // appended, so an encoded {"x":1} becomes {"x":1,"code":"connection_timeout"}.
      map["code"] = JsonPrimitive(discriminatorValue)
      // The finished object is written as a raw element, so no further polymorphic wrapping is
      // added around it.
      jsonEncoder.encodeJsonElement(JsonObject(map))
    }
  }
}
