/*
 * Holds a serializable request naming a connection handle, a command as a list of strings, and
 * optional flags for stderr redirection, dynamic proxy allocation with a port range, and pty
 * allocation. Equality and hashing compare all six fields, and toString prints them in declaration
 * order. The nested Builder collects the same fields, and build passes them to the constructor
 * unchanged.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Flags default to false when built directly or when a JSON field is absent on decode, but null is
 * still accepted and compares unequal to false.
 */
@Serializable
class ExecuteCommandRequest(
    @SerialName("connectionHandle")
    val connectionHandle: String,
    @SerialName("command")
    val command: List<String>,
    @SerialName("redirectStderrToStdout")
    val redirectStderrToStdout: Boolean? = false,
    @SerialName("allocateDynamicProxy")
    val allocateDynamicProxy: Boolean? = false,
    @SerialName("dynamicProxyPortRange")
    val dynamicProxyPortRange: PortRange? = null,
    @SerialName("allocatePty")
    val allocatePty: Boolean? = false,
) {
    override fun toString(): String = buildString {
        append("ExecuteCommandRequest(")
        append("connectionHandle=$connectionHandle, ")
        append("command=$command, ")
        append("redirectStderrToStdout=$redirectStderrToStdout, ")
        append("allocateDynamicProxy=$allocateDynamicProxy, ")
        append("dynamicProxyPortRange=$dynamicProxyPortRange, ")
        append("allocatePty=$allocatePty")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExecuteCommandRequest) return false
        if (connectionHandle != other.connectionHandle) return false
        if (command != other.command) return false
        if (redirectStderrToStdout != other.redirectStderrToStdout) return false
        if (allocateDynamicProxy != other.allocateDynamicProxy) return false
        if (dynamicProxyPortRange != other.dynamicProxyPortRange) return false
        if (allocatePty != other.allocatePty) return false
        return true
    }

    override fun hashCode(): Int {
        var result = connectionHandle.hashCode()
        result = 31 * result + command.hashCode()
        result = 31 * result + (redirectStderrToStdout?.hashCode() ?: 0)
        result = 31 * result + (allocateDynamicProxy?.hashCode() ?: 0)
        result = 31 * result + (dynamicProxyPortRange?.hashCode() ?: 0)
        result = 31 * result + (allocatePty?.hashCode() ?: 0)
        return result
    }

    class Builder {
        lateinit var connectionHandle: String
        /**
         * Reading command before it is assigned throws IllegalStateException, as reading the unset
         * lateinit connectionHandle also throws; build reads both, so both must be set first.
         */
        var command: List<String> by Delegates.notNull()
        /**
         * Builder flags start as null rather than false, so a request built without setting them
         * carries null, not the constructor defaults.
         */
        var redirectStderrToStdout: Boolean? = null
        var allocateDynamicProxy: Boolean? = null
        var dynamicProxyPortRange: PortRange? = null
        var allocatePty: Boolean? = null

        internal fun build(): ExecuteCommandRequest {
            return ExecuteCommandRequest(
                connectionHandle,
                command,
                redirectStderrToStdout,
                allocateDynamicProxy,
                dynamicProxyPortRange,
                allocatePty
            )
        }
    }
}
