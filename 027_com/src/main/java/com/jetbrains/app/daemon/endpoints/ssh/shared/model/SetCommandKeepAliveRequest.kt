/*
 * Holds a serializable request made of a connection handle, a process id and a keep-alive flag,
 * each stored under a fixed serial name. Instances can be made directly or through the nested
 * Builder. Builder.build is internal, so code outside the module reaches it only through the
 * lambda function in SetCommandKeepAliveRequestKt. Equality and hashing compare all three fields
 * by value.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class SetCommandKeepAliveRequest(
    @SerialName("connectionHandle")
    val connectionHandle: String,
    @SerialName("processId")
    val processId: String,
    @SerialName("keepAlive")
    val keepAlive: Boolean
) {
    class Builder {
        lateinit var connectionHandle: String
        lateinit var processId: String
        /**
         * Like the two lateinit strings, reading keepAlive before it is assigned throws instead of
         * quietly defaulting to false.
         */
        var keepAlive: Boolean by Delegates.notNull()
        /**
         * Throws if any of the three properties was never set, because each read fails.
         */
        internal fun build(): SetCommandKeepAliveRequest {
            return SetCommandKeepAliveRequest(connectionHandle, processId, keepAlive)
        }
    }

    override fun toString(): String {
        return buildString {
            append("SetCommandKeepAliveRequest(")
            append("connectionHandle=").append(connectionHandle).append(", ")
            append("processId=").append(processId).append(", ")
            append("keepAlive=").append(keepAlive)
            append(")")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetCommandKeepAliveRequest) return false
        if (connectionHandle != other.connectionHandle) return false
        if (processId != other.processId) return false
        if (keepAlive != other.keepAlive) return false
        return true
    }

    override fun hashCode(): Int {
        var result = connectionHandle.hashCode()
        result = 31 * result + processId.hashCode()
        result = 31 * result + keepAlive.hashCode()
        return result
    }
}
