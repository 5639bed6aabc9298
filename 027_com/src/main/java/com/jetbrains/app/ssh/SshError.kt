/*
 * Models SSH failures as a sealed set: singleton objects for failures that carry no detail, and
 * data classes that hold the host, key path, file, command or output involved, so a `when` over
 * SshError can be exhaustive.
 */
package com.jetbrains.app.ssh

/**
 * An error that can occur during SSH communication.
 */
sealed interface SshError {
    data object HostUnreachable : SshError
    data class UnresolvedHostname(val hostname: String, val reason: String) : SshError
    data object ConnectionTimeout : SshError
    data object ConnectionRefused : SshError
    data object AuthenticationError : SshError
    data class TooWidePermissions(val keyPath: String) : SshError
    data class InaccessibleFile(val type: String, val path: String, val reason: String) : SshError
    data class HostKeyVerificationFailed(val host: String) : SshError
    data class SshAgentConflict(val identityAgentPath: String, val sshAuthSock: String) : SshError
    data object ForwardingProhibited : SshError
    data object NoRouteToHost : SshError
    data class ProxyCommandFailed(val command: String, val output: List<String>) : SshError
    data class KeyPermissionDenied(val keyPath: String) : SshError {
        companion object {
            /**
             * A compile-time constant that can be read without an instance, as
             * SshError.KeyPermissionDenied.REASON.
             */
            const val REASON = "Operation not permitted"
        }
    }
}
