/*
 * Decodes the SSH errors of process events by content. Serializer reads the "type" key of the JSON
 * object and picks the matching case's generated serializer, which then reads that case's own
 * fields. For example, {"type":"too-wide-permissions","keyPath":...} yields TooWidePermissions. A
 * missing type, a non-string type or an unrecognized type yields UnknownError, so a new error kind
 * from the daemon still decodes.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.ws

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/** An SSH failure a process reports over the events socket, told apart by its "type" field; a type this side does not know is [UnknownError]. */
@Serializable(SshError.Serializer::class)
sealed interface SshError {
  @Serializable @SerialName("host-unreachable") data object HostUnreachable : SshError
  @Serializable @SerialName("unresolved-hostname") data class UnresolvedHostname(val hostname: String, val reason: String) : SshError
  @Serializable @SerialName("connection-timeout") data object ConnectionTimeout : SshError
  @Serializable @SerialName("connection-refused") data object ConnectionRefused : SshError
  @Serializable @SerialName("authentication-error") data object AuthenticationError : SshError
  @Serializable @SerialName("forwarding-prohibited") data object ForwardingProhibited : SshError
  @Serializable @SerialName("host-key-verification-failed") data class HostKeyVerificationFailed(val host: String) : SshError
  @Serializable @SerialName("inaccessible-file") data class InaccessibleFile(val fileType: String, val path: String, val reason: String) : SshError
  @Serializable @SerialName("ssh-agent-conflict") data class SshAgentConflict(val identityAgentPath: String, val sshAuthSock: String) : SshError
  @Serializable @SerialName("too-wide-permissions") data class TooWidePermissions(val keyPath: String) : SshError
  @Serializable @SerialName("unknown") data object UnknownError : SshError

  /**
   * The strings in its when must mirror the serial names above. A case added to the interface but
   * not to the when decodes as UnknownError.
   */
  object Serializer : JsonContentPolymorphicSerializer<SshError>(SshError::class) {
    /**
     * element.jsonObject throws when the element is not a JSON object. A "type" that is an object
     * or an array fails the cast, and a JSON null gives contentOrNull null; both fall to else. A
     * numeric type keeps its text, for example "5", and also lands in else, as does the literal
     * "unknown".
     */
    override fun selectDeserializer(element: JsonElement): KSerializer<out SshError> =
      when ((element.jsonObject["type"] as? JsonPrimitive)?.contentOrNull) {
        "host-unreachable" -> HostUnreachable.serializer()
        "unresolved-hostname" -> UnresolvedHostname.serializer()
        "connection-timeout" -> ConnectionTimeout.serializer()
        "connection-refused" -> ConnectionRefused.serializer()
        "authentication-error" -> AuthenticationError.serializer()
        "forwarding-prohibited" -> ForwardingProhibited.serializer()
        "host-key-verification-failed" -> HostKeyVerificationFailed.serializer()
        "inaccessible-file" -> InaccessibleFile.serializer()
        "ssh-agent-conflict" -> SshAgentConflict.serializer()
        "too-wide-permissions" -> TooWidePermissions.serializer()
        else -> UnknownError.serializer()
      }
  }
}
